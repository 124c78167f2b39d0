/*
 * Queues tasks onto a thread pool that starts with one worker, so tasks run one at a time in
 * submission order until the pool is resized. setMaximumPoolSize changes the core and maximum
 * sizes together.
 */
package oblaVex.swingAsyncTaskManager;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

public class SwingAsyncTaskManager {
    
    private ThreadPoolExecutor threadPoolExecutor;
    
    public SwingAsyncTaskManager() {
        // This is a one-thread pool with an unbounded queue; the cast holds because
        // newFixedThreadPool returns a ThreadPoolExecutor.
        threadPoolExecutor = (ThreadPoolExecutor)Executors.newFixedThreadPool(1);
    }
    
    public void addNewAsyncTaskToPool(SwingAsyncTask asyncTask) {
        threadPoolExecutor.execute(asyncTask);
    }
    
    /**
     * A size of zero or less ends in IllegalArgumentException from the executor; for example,
     * shrinking from 4 to 2 sets core to 2 and then maximum to 2.
     */
    public void setMaximumPoolSize(int poolSize) {
        // Maximum is raised before core when growing, and core lowered before maximum when shrinking, so core never exceeds maximum.
        if (poolSize < threadPoolExecutor.getCorePoolSize()) {
            threadPoolExecutor.setCorePoolSize(poolSize);
            threadPoolExecutor.setMaximumPoolSize(poolSize);
        } else {
            threadPoolExecutor.setMaximumPoolSize(poolSize);
            threadPoolExecutor.setCorePoolSize(poolSize);
        }
    }
    
    public int getMaximumPoolSize() {
        return threadPoolExecutor.getMaximumPoolSize();
    }
}
