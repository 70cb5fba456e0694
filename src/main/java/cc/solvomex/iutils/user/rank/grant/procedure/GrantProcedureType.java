/*
 * Whether a grant procedure is an ADD or a REMOVE.
 */
package cc.solvomex.iutils.user.rank.grant.procedure;

public enum  GrantProcedureType {

    ADD,
    REMOVE

}
