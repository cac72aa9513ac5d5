package talravex.jan.ConvertUnit.helpers;

import android.os.AsyncTask;

public class TaskHelper {
    public static void cancelTask(AsyncTask<?, ?, ?> task) {
        // a finished task has nothing left to stop
        if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
            // Passing true also interrupts the task's thread if it is running.
            task.cancel(true);
        }
    }
}
