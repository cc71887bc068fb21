/*
 * Pairs an HTImage with a priority for ImageLoader's PriorityBlockingQueue. A counter shared by
 * all tasks stamps each one at creation, so tasks with equal priority come out in creation order.
 */
package app.cache;

import java.util.concurrent.atomic.AtomicInteger;

import obvelor.com.mangaauto.data.db.entity.HTImage;

public class ImageTask implements Comparable<ImageTask> {


 /**
  * Atomic because tasks can be created on several threads at once.
  */
 private static AtomicInteger counter = new AtomicInteger();

 private final int sequenceNumber;


    public HTImage image;

    public int priority;


    public ImageTask(HTImage image,int priority) {
        this.image = image;
        this.priority = priority;
        this.sequenceNumber = counter.incrementAndGet();
    }

    @Override
    public int compareTo(ImageTask another) {

        // Lower priority values come first; equal priorities keep insertion order
        int result = this.priority - another.priority;
        if (result == 0) {
            // For example, tasks 5 and 7 at priority 1 give 5 - 7 = -2, so task 5 is taken first.
            result = this.sequenceNumber - another.sequenceNumber;
        }
        return result;
    }

}
