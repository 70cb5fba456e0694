/*
 * Hands out the next warn id by iterating over every stored warn, counting them and adding one, so
 * an empty collection gives 1.
 */
package cc.solvomex.iutils.utils.manager.warn;

import cc.solvomex.iutils.IUtils;
import cc.solvomex.iutils.utils.mongodb.IMongo;

import org.bson.Document;

public class WarnManager {

    private IUtils instance;

    public WarnManager(IUtils instance) {
        this.instance = instance;
    }

    public int getNextWarnID() {
        int i = 0;
        for (Document document : IMongo.getWarns().find()) {
            i++;
        }
        return i + 1;
    }
}
