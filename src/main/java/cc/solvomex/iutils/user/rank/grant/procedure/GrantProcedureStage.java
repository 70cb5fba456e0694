/*
 * Steps of a grant procedure, each naming the input it still waits for.
 */
package cc.solvomex.iutils.user.rank.grant.procedure;

public enum GrantProcedureStage {

    AWAITING_RANK,
    AWAITING_DURATION,
    AWAITING_REASON

}
