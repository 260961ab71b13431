/*
 * Splits a character sequence into the index ranges that lie between delimiter matches. Each range
 * is computed lazily, by the first hasNext or next after the previous range was taken. nextState
 * records whether the following range is unknown (-1), exhausted (0) or waiting in nextItem (1),
 * so repeated hasNext calls invoke the matcher only once per range.
 */
package text;

import app.net.TaskHolder;

import java.util.Iterator;
import java.util.NoSuchElementException;

import kotlin.Pair;
import kotlin.jvm.functions.Function2;
import kotlin.ranges.IntRange;

/**
 * Iterator of the ranges between delimiters (TaskHolder kind 22): payload is the input, slot the
 * matcher giving the next delimiter's (index, length) from a start index, or null when none is
 * left. The last range runs to the end of the input.
 */
public final class DelimitedIterator implements Iterator<Object> {
    public final CharSequence input;
    public final Function2<CharSequence, Integer, Pair<Integer, Integer>> matcher;
    private int nextState = -1;
    private int currentStartIndex;
    private int nextSearchIndex;
    private IntRange nextItem;

    @SuppressWarnings("unchecked")
    public DelimitedIterator(TaskHolder holder) {
        this.input = (CharSequence) holder.payload;
        this.matcher = (Function2<CharSequence, Integer, Pair<Integer, Integer>>) holder.slot;
    }

    private void calcNext() {
        // A negative search index means the last range has already been handed out, so the
        // iterator is exhausted.
        if (nextSearchIndex < 0) {
            nextState = 0;
            nextItem = null;
            return;
        }
        // The index can only pass the end after an empty match at the very end of the input. The
        // matcher is not called again, and the remaining range, which is empty, is emitted as the
        // last one.
        if (nextSearchIndex > input.length()) {
            nextItem = new IntRange(currentStartIndex, input.length() - 1);
            nextSearchIndex = -1;
        } else {
            Pair<Integer, Integer> match = matcher.invoke(input, nextSearchIndex);
            if (match == null) {
                nextItem = new IntRange(currentStartIndex, input.length() - 1);
                nextSearchIndex = -1;
            } else {
                int index = match.getFirst();
                int length = match.getSecond();
                // IntRange is inclusive, so the range stops one before the delimiter. A delimiter
                // right at currentStartIndex gives an empty range such as 3..2.
                nextItem = new IntRange(currentStartIndex, index - 1);
                currentStartIndex = index + length;
                // An empty match would be found again at the same index forever, so the search
                // moves one character on while the next range still starts at the match. Example:
                // for "a,b" with "," found at 1 and length 1, this gives the range 0..0, then
                // start 2 and search 2. The matcher then returns null, giving 2..2, and the
                // following call ends the iteration.
                nextSearchIndex = currentStartIndex + (length == 0 ? 1 : 0);
            }
        }
        nextState = 1;
    }

    @Override
    public boolean hasNext() {
        if (nextState == -1) {
            calcNext();
        }
        return nextState == 1;
    }

    @Override
    public Object next() {
        if (nextState == -1) {
            calcNext();
        }
        if (nextState == 0) {
            throw new NoSuchElementException();
        }
        IntRange result = nextItem;
        nextItem = null;
        nextState = -1;
        return result;
    }
}
