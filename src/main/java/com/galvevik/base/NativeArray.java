/*
 * Exposes a native-backed sequence of NativeObject elements as a Java List. The single-element
 * operations (add, get, set, remove, size, clear) are native. The bulk, search and containment
 * operations are built here by looping over those calls or over the native range helpers. Sublists
 * and list iterators hold no elements of their own. They address the backing array by absolute
 * positions inside a start and end bound. Changes made through them move their own end and, by
 * _resize, the ends of every enclosing view.
 */
package com.galvevik.base;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.NoSuchElementException;
import java.util.RandomAccess;

public class NativeArray<E extends NativeObject> extends NativeObject implements List<E>, RandomAccess
{
    public
    NativeArray()
    {
        // The token picks the NativeObject constructor that does not call its _ctor, so only this
        // class's _ctor runs.
        super(skip_ctor);
        _ctor();
    }
    public
    NativeArray(Collection<? extends E> array)
    {
        super(skip_ctor);
        _ctor();
        // Elements go in one at a time through the native add, in the collection's iteration
        // order.
        for (E e : array)
            add(e);
    }

    // List<> implementation

    public native void add(int index, E object);
    public native boolean add(E object);
    public boolean addAll(Collection<? extends E> collection)
    {
        // The result turns true as soon as the collection yields any element; an empty collection
        // leaves the array untouched and returns false.
        boolean changed = false;
        for (E e : collection)
        {
            add(e);
            changed = true;
        }
        return changed;
    }
    public boolean addAll(int index, Collection<? extends E> collection)
    {
        boolean changed = false;
        for (E e : collection)
        {
            // Advancing index keeps the inserted run in collection order: inserting a then b at 2
            // puts a at 2 and b at 3.
            add(index++, e);
            changed = true;
        }
        return changed;
    }
    public native void clear();
    public boolean contains(Object object)
    {
        return -1 != indexOf(object);
    }
    public boolean containsAll(Collection<?> collection)
    {
        // An empty collection skips the loop and returns true.
        for (Object object : collection)
            if (-1 == indexOf(object))
                return false;
        return true;
    }
    public native E get(int index);
    public int indexOf(Object object)
    {
        // The search covers the whole array, from 0 up to size() excluded.
        return _indexOf(object, 0, size());
    }
    public boolean isEmpty()
    {
        return 0 == size();
    }
    public Iterator<E> iterator()
    {
        // The end bound is captured as size() now; the iterator tracks only changes made through
        // itself.
        return new _ListIterator<E>(this, null, 0, size(), 0);
    }
    public int lastIndexOf(Object object)
    {
        return _lastIndexOf(object, 0, size());
    }
    public ListIterator<E> listIterator()
    {
        return new _ListIterator<E>(this, null, 0, size(), 0);
    }
    public ListIterator<E> listIterator(int index)
    {
        return new _ListIterator<E>(this, null, 0, size(), index);
    }
    public native E remove(int index);
    public boolean remove(Object object)
    {
        // Only the first match is removed.
        int index = indexOf(object);
        if (-1 == index)
            return false;
        remove(index);
        return true;
    }
    public boolean removeAll(Collection<?> collection)
    {
        boolean changed = false;
        // A value listed twice in the collection finds no match on its second pass, so it does not
        // affect the result.
        for (Object object : collection)
        {
            // Every copy of the element goes, not only the first.
            for (int index; -1 != (index = indexOf(object)); changed = true)
                remove(index);
        }
        return changed;
    }
    public boolean retainAll(Collection<?> collection)
    {
        boolean changed = false;
        int size = size();
        // After a removal, the index steps back and the size drops so the element shifted into the
        // gap is checked next: with size 3 and a removal at 1, index returns to 1 and the loop
        // ends after index 1.
        for (int index = 0; size > index; index++)
        {
            E e = get(index);
            if (!collection.contains(e))
            {
                remove(index--);
                changed = true;
                size--;
            }
        }
        return changed;
    }
    public native E set(int index, E object);
    public native int size();
    public List<E> subList(int fromIndex, int toIndex)
    {
        // The same bounds as the List contract apply: 0 <= fromIndex <= toIndex <= size(), and
        // equal bounds give an empty view.
        if (0 > fromIndex || size() < toIndex || fromIndex > toIndex)
            throw new IndexOutOfBoundsException();
        // A top-level view has no parent, so its _resize stops at itself.
        return new _SubList<E>(this, null, fromIndex, toIndex);
    }
    public Object[] toArray()
    {
        return _toArray(null, Object.class, 0, size());
    }
    public <T> T[] toArray(T[] array)
    {
        // The result's element type comes from the caller's array; a null array fails on
        // getClass() with a NullPointerException.
        return (T[])_toArray(array, array.getClass().getComponentType(), 0, size());
    }

    // impl

    protected
    NativeArray(skip_ctor_t skip_ctor)
    {
        // Neither _ctor runs on this path, so the code that uses this constructor must provide
        // whatever they would have done.
        super(skip_ctor);
    }

    /**
     * Walks positions _startIndex up to _endIndex of the backing array, with the cursor kept as an
     * absolute position; _lastIndex is the absolute position last returned by next or previous, or
     * -1 when remove and set are not allowed.
     */
    private static class _ListIterator<E extends NativeObject> implements ListIterator<E>
    {
        public
        _ListIterator(NativeArray<E> array, _SubList<E> view, int startIndex, int endIndex, int index)
        {
            // A start index equal to endIndex is allowed and gives an iterator whose hasNext is
            // false at once.
            if (startIndex <= index && index <= endIndex)
            {
                _array = array;
                _view = view;
                _startIndex = startIndex;
                _endIndex = endIndex;
                _index = index;
                _lastIndex = -1;
            } else
                throw new IndexOutOfBoundsException();
        }

        // ListIterator<> implementation

        public void add(E object)
        {
            // The insert lands at the cursor, and the cursor moves past it, as ListIterator
            // requires.
            _array.add(_index++, object);
            // The range, and the view it walks, grow with the insert so the new element stays
            // inside it; the cursor moves past it, so next() is unaffected.
            _endIndex++;
            if (null != _view)
                _view._resize(1);
            // After an add, remove and set throw until next or previous is called again.
            _lastIndex = -1;
        }
        public boolean hasNext()
        {
            return _endIndex > _index;
        }
        public boolean hasPrevious()
        {
            return _startIndex < _index;
        }
        public E next()
        {
            // Records the position being returned, then advances the cursor past it.
            if (_endIndex > _index)
                return _array.get(_lastIndex = _index++);
            else
                throw new NoSuchElementException();
        }
        public int nextIndex()
        {
            // Reports a position relative to the range start: with _startIndex 3 and _index 5 this
            // returns 2.
            return _index - _startIndex;
        }
        public E previous()
        {
            // The cursor is decremented first, so the element before it is returned and the cursor
            // ends on that element.
            if (_startIndex < _index)
                return _array.get(_lastIndex = --_index);
            else
                throw new NoSuchElementException();
        }
        public int previousIndex()
        {
            return _index - 1 - _startIndex;
        }
        public void remove()
        {
            // Allowed once after each next or previous; the reset at the end stops a second
            // remove.
            if (0 <= _lastIndex)
            {
                _array.remove(_lastIndex);
                // Keeps the end, and a cursor past the removed element, in step with the shrunken
                // backing array.
                if (_lastIndex < _index)
                    _index--;
                _endIndex--;
                if (null != _view)
                    _view._resize(-1);
                _lastIndex = -1;
            } else
                throw new IllegalStateException();
        }
        public void set(E object)
        {
            // Set leaves _lastIndex in place, so it may be repeated, and it changes no bounds.
            if (0 <= _lastIndex)
                _array.set(_lastIndex, object);
            else
                throw new IllegalStateException();
        }

        // impl

        private NativeArray<E> _array;
        /**
         * Null for an iterator over the whole array; otherwise the view whose ends must follow
         * adds and removes.
         */
        private _SubList<E> _view;
        private int _startIndex;
        private int _endIndex;
        private int _index;
        private int _lastIndex;
    }

    /**
     * A live view of the backing array's positions _startIndex up to _endIndex, end excluded. Only
     * changes made through this view, its iterators or its own sublists move _endIndex; changes
     * made to the array directly are not tracked.
     */
    private static class _SubList<E extends NativeObject> implements List<E>, RandomAccess
    {
        public
        _SubList(NativeArray<E> array, _SubList<E> parent, int startIndex, int endIndex)
        {
            _array = array;
            _parent = parent;
            _startIndex = startIndex;
            _endIndex = endIndex;
        }

        // List<> implementation

        public boolean add(E object)
        {
            // _endIndex is an absolute position in the backing array, so appending to the view
            // inserts right after its last element; _resize then moves this view's end and the end
            // of every parent view.
            _array.add(_endIndex, object);
            _resize(1);
            return true;
        }
        public void add(int index, E object)
        {
            // The index is relative to the view and may equal size() to append.
            if (0 <= index && index <= size())
            {
                _array.add(_startIndex + index, object);
                _resize(1);
            } else
                throw new IndexOutOfBoundsException();
        }
        public boolean addAll(Collection<? extends E> collection)
        {
            // The ends move by the collection's size, which matches the number of elements the
            // loop in NativeArray.addAll inserts.
            boolean changed = _array.addAll(_endIndex, collection);
            _resize(collection.size());
            return changed;
        }
        public boolean addAll(int index, Collection<? extends E> collection)
        {
            if (0 <= index && index <= size())
            {
                boolean changed = _array.addAll(_startIndex + index, collection);
                _resize(collection.size());
                return changed;
            } else
                throw new IndexOutOfBoundsException();
        }
        public void clear()
        {
            // The size is read once, because each remove(0) shrinks size(); removing at 0 that
            // many times empties the view.
            for (int index = 0, size = size(); size > index; index++)
                remove(0);
        }
        public boolean contains(Object object)
        {
            return -1 != indexOf(object);
        }
        public boolean containsAll(Collection<?> collection)
        {
            for (Object object : collection)
                if (-1 == indexOf(object))
                    return false;
            return true;
        }
        public E get(int index)
        {
            if (0 <= index && index < size())
                return _array.get(_startIndex + index);
            else
                throw new IndexOutOfBoundsException();
        }
        public int indexOf(Object object)
        {
            // The search is limited to the view's range, and the hit is made view-relative: a
            // match at 7 in a view starting at 5 gives 2.
            int index = _array._indexOf(object, _startIndex, _endIndex);
            return -1 != index ? index - _startIndex :  -1;
        }
        public boolean isEmpty()
        {
            return 0 == size();
        }
        public Iterator<E> iterator()
        {
            // The iterator gets the view's absolute bounds and this view, so its adds and removes
            // resize the view chain.
            return new _ListIterator<E>(_array, this, _startIndex, _endIndex, _startIndex);
        }
        public int lastIndexOf(Object object)
        {
            int index = _array._lastIndexOf(object, _startIndex, _endIndex);
            return -1 != index ? index - _startIndex :  -1;
        }
        public ListIterator<E> listIterator()
        {
            return new _ListIterator<E>(_array, this, _startIndex, _endIndex, _startIndex);
        }
        public ListIterator<E> listIterator(int index)
        {
            // The index is not checked here; the iterator constructor throws if _startIndex +
            // index falls outside the view.
            return new _ListIterator<E>(_array, this, _startIndex, _endIndex, _startIndex + index);
        }
        public E remove(int index)
        {
            if (0 <= index && index < size())
            {
                E e = _array.remove(_startIndex + index);
                _resize(-1);
                return e;
            } else
                throw new IndexOutOfBoundsException();
        }
        public boolean remove(Object object)
        {
            int index = indexOf(object);
            if (-1 == index)
                return false;
            remove(index);
            return true;
        }
        public boolean removeAll(Collection<?> collection)
        {
            boolean changed = false;
            for (Object object : collection)
            {
                // Every copy of the element goes, not only the first.
                for (int index; -1 != (index = indexOf(object)); changed = true)
                    remove(index);
            }
            return changed;
        }
        public boolean retainAll(Collection<?> collection)
        {
            boolean changed = false;
            int size = size();
            for (int index = 0; size > index; index++)
            {
                E e = get(index);
                if (!collection.contains(e))
                {
                    remove(index--);
                    changed = true;
                    size--;
                }
            }
            return changed;
        }
        public E set(int index, E object)
        {
            if (0 <= index && index < size())
                return _array.set(_startIndex + index, object);
            else
                throw new IndexOutOfBoundsException();
        }
        public int size()
        {
            return _endIndex - _startIndex;
        }
        public List<E> subList(int fromIndex, int toIndex)
        {
            if (0 > fromIndex || size() < toIndex || fromIndex > toIndex)
                throw new IndexOutOfBoundsException();
            // The nested view is built on the backing array itself and moves this view's end as it
            // changes size.
            return new _SubList<E>(_array, this, _startIndex + fromIndex, _startIndex + toIndex);
        }
        public Object[] toArray()
        {
            // Only the view's range is copied.
            return _array._toArray(null, Object.class, _startIndex, _endIndex);
        }
        public <T> T[] toArray(T[] array)
        {
            return (T[])_array._toArray(array, array.getClass().getComponentType(), _startIndex, _endIndex);
        }

        // impl

        /**
         * Moves the end of this view, and of each view it was taken from, by count.
         */
        private void _resize(int count)
        {
            // With a view B taken from view A, adding one element through B moves B's end and then
            // A's end by 1.
            for (_SubList<E> view = this; null != view; view = view._parent)
                view._endIndex += count;
        }

        private NativeArray<E> _array;
        private _SubList<E> _parent;
        private int _startIndex;
        private int _endIndex;
    }

    private native void _ctor();
    /**
     * Both searches take an absolute start and an exclusive end, and callers treat the result as
     * an absolute position or -1.
     */
    private native int _indexOf(Object object, int startIndex, int endIndex);
    private native int _lastIndexOf(Object object, int startIndex, int endIndex);
    /**
     * Callers pass a null array with Object.class for toArray(), or the caller's array and its
     * component type, together with the absolute range to copy.
     */
    private native Object[] _toArray(Object[] array, Class type, int startIndex, int endIndex);
}
