/*
 * Hands out the next strike id as the number of stored strikes plus one, so with 9 stored the next
 * id is 10.
 */
package cc.solvomex.iutils.utils.manager.strike;

import cc.solvomex.iutils.IUtils;
import cc.solvomex.iutils.utils.mongodb.IMongo;

public class StrikeManager {

    private IUtils instance;

    public StrikeManager(IUtils instance) {
        this.instance = instance;
    }

    public int getNextStrikeID() {
        return (int) (IMongo.getStrikes().count() + 1);
    }
}
