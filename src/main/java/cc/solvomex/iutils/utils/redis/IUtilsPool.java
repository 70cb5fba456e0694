package cc.solvomex.iutils.utils.redis;

import cc.solvomex.iutils.utils.IConfig;

import java.util.concurrent.Executors;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;

public class IUtilsPool {

    private JedisPool pool;

    public IUtilsPool(String host, int port, String password) {
        // The pool is created on a separate executor thread, so getPool returns null until that
        // task has run.
        Executors.newSingleThreadScheduledExecutor().execute(() -> {
            this.pool = new JedisPool(host, port);
            // With a null password, no connection is borrowed here and only the pool is created.
            if (password != null) {
                Jedis jedis = null;
                try {
                    jedis = pool.getResource();
                    if (IConfig.REDIS_AUTH) {
                        jedis.auth(password);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (jedis != null) {
                        jedis.close();
                    }
                } finally {
                    if (jedis != null) {
                        jedis.close();
                    }
                }
            }
        });
    }

    public JedisPool getPool() {
        return pool;
    }
}
