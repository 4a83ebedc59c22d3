package io.renvaza.event;

import io.renvaza.os.Task;
import io.renvaza.util.Bundle;
import io.renvaza.util.MySQLClient;

import java.sql.SQLException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/**
 * Connection settings from the environment, and a way to run a task to its end.
 */
final class TestDb {

    static MySQLClient connect() throws SQLException {
        return new MySQLClient(new MySQLClient.Config(env("MYSQL_HOST", "127.0.0.1"),
                Integer.parseInt(env("MYSQL_PORT", "3306")), env("MYSQL_USER", "root"),
                env("MYSQL_PASSWORD", ""), env("MYSQL_DATABASE", "test")));
    }

    private static String env(String name, String defaultValue) {
        String value = System.getenv(name);
        return value != null ? value : defaultValue;
    }

    /**
     * Runs the task and returns the cause it failed with, or null when it finished.
     */
    static Throwable run(Task task, Bundle context) throws Exception {
        CompletableFuture<Throwable> done = new CompletableFuture<>();
        task.execute(context, new Task.Listener() {
            @Override
            public void onFinish(Task t) {
                done.complete(null);
            }

            @Override
            public void onFailure(Task t, Throwable cause) {
                done.complete(cause);
            }
        });
        return done.get(60, TimeUnit.SECONDS);
    }
}
