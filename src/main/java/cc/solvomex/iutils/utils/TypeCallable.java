/*
 * A single-method callback that receives one value of type T.
 */
package cc.solvomex.iutils.utils;

public interface TypeCallable< T >
{

    void callback ( T t );

}
