/*
 * Wraps a payload name and its JSON data in one object and publishes it to the "IUtils" Redis
 * channel, using a connection borrowed from the shared pool.
 */
package cc.solvomex.iutils.utils.redis;

import cc.solvomex.iutils.IUtils;
import cc.solvomex.iutils.utils.IConfig;
import cc.solvomex.iutils.utils.JsonBuilder;
import cc.solvomex.iutils.utils.Payload;

import com.google.gson.JsonObject;

import redis.clients.jedis.Jedis;

public class IUtilsPublisher {

    public void write(Payload payload, JsonObject data) {
        JsonObject jsonObject = new JsonBuilder()
                .add("payload", payload.toString())
                .add("data", data)
                .build();

        Jedis jedis = null;
        try {
            // Exceptions from borrowing or publishing reach the caller, but the finally block
            // still returns any borrowed connection.
            jedis = IUtils.getInstance().getPool().getPool().getResource();
            if (IConfig.REDIS_AUTH) {
                jedis.auth(IConfig.REDIS_PASSWORD);
            }
            jedis.publish("IUtils", jsonObject.toString());
        } finally {
            if (jedis != null) {
                jedis.close();
            }
        }
    }
}
