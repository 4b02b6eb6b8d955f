/*
 * Wraps a deque as a read-only view: reads go through ForwardingDeque to the wrapped deque, so
 * changes made later through that deque show through, while each insertion and removal method is
 * overridden to throw UnsupportedOperationException. Both iterators are wrapped as well, so
 * removal through them fails too. The view keeps no copy; its only state is the reference to the
 * wrapped deque.
 */
package com.jaldezo.util;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.collect.ForwardingDeque;
import com.google.common.collect.Iterators;

import java.util.Collection;
import java.util.Deque;
import java.util.Iterator;

/**
 * A read-only view of a deque; changes to the deque show through, mutators (its iterators'
 * remove included) throw UnsupportedOperationException.
 *
 * @param <T> the type of the elements
 */
public final class ImmutableDeque<T> extends ForwardingDeque<T> {

    /**
     * The live deque behind the view; set once, and never changed through this class.
     */
    private final Deque<T> mDeque;

    public ImmutableDeque(Deque<T> deque) {
        // Rejecting null here means delegate() can never hand ForwardingDeque a null target later.
        mDeque = checkNotNull(deque);
    }

    @Override
    protected Deque<T> delegate() {
        // ForwardingDeque sends every method not overridden below, such as peek, contains and
        // size, to this deque.
        return mDeque;
    }

    @Override
    public Iterator<T> iterator() {
        // Without this wrapper the delegated iterator's remove() would change the deque behind the
        // view.
        return Iterators.unmodifiableIterator(mDeque.iterator());
    }

    @Override
    public Iterator<T> descendingIterator() {
        // Same guard for reverse iteration, which would otherwise allow removal from the tail end.
        return Iterators.unmodifiableIterator(mDeque.descendingIterator());
    }

    @Override
    public boolean add(T element) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean addAll(Collection<? extends T> collection) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void addFirst(T element) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void addLast(T element) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean offer(T element) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean offerFirst(T element) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean offerLast(T element) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void push(T element) {
        // push and pop are the deque's stack operations and would add or remove at the head if
        // left to the delegate.
        throw new UnsupportedOperationException();
    }

    @Override
    public T pop() {
        throw new UnsupportedOperationException();
    }

    @Override
    public T poll() {
        // poll and its variants look like reads but remove an element, so they are blocked along
        // with the remove methods.
        throw new UnsupportedOperationException();
    }

    @Override
    public T pollFirst() {
        throw new UnsupportedOperationException();
    }

    @Override
    public T pollLast() {
        throw new UnsupportedOperationException();
    }

    @Override
    public T remove() {
        throw new UnsupportedOperationException();
    }

    @Override
    public T removeFirst() {
        throw new UnsupportedOperationException();
    }

    @Override
    public T removeLast() {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean remove(Object object) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean removeFirstOccurrence(Object object) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean removeLastOccurrence(Object object) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean removeAll(Collection<?> collection) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean retainAll(Collection<?> collection) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void clear() {
        // clear, removeAll and retainAll are bulk mutators that ForwardingDeque would otherwise
        // pass straight to the deque.
        throw new UnsupportedOperationException();
    }
}
