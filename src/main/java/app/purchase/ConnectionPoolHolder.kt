/*
 * Wraps an OkHttp RealConnectionPool that runs its tasks on the shared TaskRunner; the no-argument
 * constructor keeps up to 5 idle connections for 5 minutes.
 */
package app.purchase

import java.util.concurrent.TimeUnit
import okhttp3.internal.concurrent.TaskRunner
import okhttp3.internal.connection.RealConnectionPool

class ConnectionPoolHolder(val pool: RealConnectionPool){
    constructor(): this(5, 5L, TimeUnit.MINUTES)

    constructor(maxIdleConnections: Int,
                keepAliveDuration: Long,
                timeUnit: TimeUnit) : this(
        pool = RealConnectionPool(
            TaskRunner.INSTANCE,
            maxIdleConnections,
            keepAliveDuration,
            timeUnit))
}
