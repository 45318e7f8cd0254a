/*
 * Keeps the latest shorts in a fixed ring that overwrites the oldest once full; pushes and reads
 * share one lock, so a reader never sees a half-finished push.
 */
package com.velnofen.android.audio;

/**
 *  Circular array of shorts with synchronized access.
 *
 */
public class CircularBuffer {
    private int size;
    private int availableElements;
    private int head;
    // the array
    private short[] array;

    public CircularBuffer(int size)
    {
       this.size = size;
       array = new short[size];
       head = 0;
       availableElements =0 ;
    }

    public int getSize()
    {
       return size;
    }
    public synchronized void push(short s)
    {
       // push the short onto the list
       array[head++] = s;
       if (head >= size)
          head -= size;
       // Caps at size, so a full buffer keeps reporting size elements.
       availableElements = Math.min(availableElements+1, size);
    }

    public synchronized int getElements(double[] targetArray, int start, int number)
    {
       int numberToWrite = Math.min(number, availableElements);
       // Walks backward from the newest slot, filling the target from its end; with size 4, head 1
       // and 3 available, target[0..2] gets array[2], array[3], array[0].
       int currentIndex = (head - 1);
       for (int i = start + numberToWrite - 1; i>= start; i--)
       {
          if (currentIndex < 0)
             currentIndex += size;
          double val = array[currentIndex--];
          targetArray[i] = val;
       }
       return numberToWrite;
    }
}
