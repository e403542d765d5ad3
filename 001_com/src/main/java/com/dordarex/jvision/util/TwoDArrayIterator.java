/*
 * Walks a jagged two-dimensional array row by row, left to right, as a single-use Iterator that is
 * also Iterable. Each call to iterator() starts a fresh cursor over the same array. Static helpers
 * flatten a frame grid in that order and find a frame by its key.
 */
package com.dordarex.jvision.util;

import com.dordarex.base.data.IFrameObjectData;

import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.stream.StreamSupport;

import javax.annotation.CheckForNull;

public class TwoDArrayIterator<E> implements Iterator<E>, Iterable<E>
{
    
    private int x = 0;
    private int y = 0;
    private E[][] data;

    public TwoDArrayIterator(E[][] data)
    {
        this.data = data;
    }

    @Override
    public boolean hasNext()
    {
        
        if (data == null)
        {
            return false;
        }
        
        // Skips empty rows, so elements in rows after an empty row are still returned.
        while (y < data.length && data[y].length == 0)
        {
            ++y;
        }
        // After empty rows are skipped, an element remains only if the row cursor is in range and
        // the column cursor lies inside that row.
        return data.length > y && data[y].length > x;
    }

    @Override
    public E next()
    {
        
        // Repeats the empty-row skip so next works without a prior hasNext call.
        while (y < data.length && data[y].length == 0)
        {
            ++y;
        }
        if (y < data.length && x < data[y].length)
        {
            E result = data[y][x];
            ++x;
            
            // At the end of a row, the cursor wraps to column 0 of the next row. For example, rows
            // of lengths 2, 0 and 1 yield [0][0], [0][1], then [2][0].
            if(x >= data[y].length)
            {
                x = 0;
                ++y;
            }
            return result;
        }
        
        throw new NoSuchElementException();
    }

    @Override
    public Iterator<E> iterator()
    {
        return new TwoDArrayIterator<>(data);
    }
    
    public E[][] getData()
    {
        return data;
    }
    
    public static IFrameObjectData[] toArray(IFrameObjectData[][] data)
    {
        return StreamSupport.stream(new TwoDArrayIterator<>(data).spliterator(),false).toArray(IFrameObjectData[]::new);
    }

    @CheckForNull
    public static Index indexOf(IFrameObjectData[][] data, IFrameObjectData frame)
    {
        String frameKey = frame.getKey();
        for (int i = 0; i < data.length; i++)
        {
            for (int j = 0; j < data[i].length; j++)
            {
                if (Objects.equals(data[i][j].getKey(),frameKey)) {
                    // The column goes in the main slot and the row in the secondary slot, so a
                    // match at data[1][2] gives (2,1). Keys are compared with Objects.equals, and
                    // the first match in row-major order wins.
                    return new Index(j,i);
                }
            }
        }
        
        return null;
    }
}
