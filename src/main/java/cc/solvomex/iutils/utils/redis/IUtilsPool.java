package cc.solvomex.iutils.utils.redis;

import cc.solvomex.iutils.utils.IConfig;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;

public class IUtilsPool {

    private final JedisPool pool;

    public IUtilsPool(String host, int port, String password) {
        // The pool is created here, so getPool is set once the constructor returns. Creating it
        // opens no connection; the first connection is borrowed on a separate executor thread,
        // which ends after that one task.
        this.pool = new JedisPool(host, port);
        ExecutorService executor = Executors.newSingleThreadScheduledExecutor();
        executor.execute(() -> {
            // With a null password, no connection is borrowed here.
            if (password != null) {
                Jedis jedis = null;
                try {
                    jedis = pool.getResource();
                    if (IConfig.REDIS_AUTH) {
                        jedis.auth(password);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (jedis != null) {
                        jedis.close();
                    }
                }
            }
        });
        executor.shutdown();
    }

    public JedisPool getPool() {
        return pool;
    }
}
