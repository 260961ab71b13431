package sequences;

import app.net.TaskHolder;

import java.util.Iterator;

import kotlin.jvm.functions.Function1;

/**
 * Iterator of a mapped sequence (TaskHolder kind 21): each item of the wrapped sequence (payload)
 * passed through the mapper (slot).
 */
public final class MappingIterator implements Iterator<Object> {
    public final Iterator<?> source;
    public final Function1<Object, Object> mapper;

    @SuppressWarnings("unchecked")
    public MappingIterator(TaskHolder holder) {
        this.source = ((TaskHolder) holder.payload).iterator();
        this.mapper = (Function1<Object, Object>) holder.slot;
    }

    @Override
    public boolean hasNext() {
        return source.hasNext();
    }

    @Override
    public Object next() {
        return mapper.invoke(source.next());
    }
}
