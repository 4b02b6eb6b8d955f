package com.jaldezo.util;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.collect.ForwardingList;

import java.util.Collections;
import java.util.List;

/**
 * A read-only view of a list; changes to the list show through, mutators throw
 * UnsupportedOperationException.
 *
 * @param <T> the type of the elements
 */
public final class ImmutableList<T> extends ForwardingList<T> {

    private final List<T> mList;

    public ImmutableList(List<T> list) {
        // unmodifiableList makes ForwardingList's mutators throw; the list is wrapped, not copied,
        // so later changes show through.
        mList = Collections.unmodifiableList(checkNotNull(list));
    }

    @Override
    protected List<T> delegate() {
        return mList;
    }
}
