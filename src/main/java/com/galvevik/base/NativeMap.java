/*
 * Exposes native key-value storage as a Java Map over NativeObject keys and values. The lookup and
 * update operations are native. containsValue, entrySet, keySet and values are built from fresh
 * snapshot arrays returned by _keys() and _values(). Changes to the collections they return do not
 * reach the map.
 */
package com.galvevik.base;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class NativeMap<K extends NativeObject, V extends NativeObject> extends NativeObject implements Map<K, V>
{
    public
    NativeMap()
    {
        super(skip_ctor);
        _ctor();
    }
    public
    NativeMap(Map<? extends K, ? extends V> map)
    {
        super(skip_ctor);
        _ctor();
        // Each entry is copied in through put.
        for (Map.Entry<? extends K, ? extends V> entry : map.entrySet())
            put(entry.getKey(), entry.getValue());
    }

    // Map<> implementation

    public native void clear();
    public native boolean containsKey(Object key);
    public boolean containsValue(Object value)
    {
        // Scans one snapshot of the values; a null argument matches by ==, any other argument by
        // its equals.
        V[] tmp = _values();
        if (null != value)
        {
            for (int i = 0, c = tmp.length; c > i; i++)
                if (value.equals(tmp[i]))
                    return true;
        } else
        {
            for (int i = 0, c = tmp.length; c > i; i++)
                if (value == tmp[i])
                    return true;
        }
        return false;
    }
    public Set<Map.Entry<K, V>> entrySet()
    {
        // Pairing keys[i] with values[i] requires both snapshots in the same order; the loop
        // length is taken from the keys.
        K[] keytmp = _keys();
        V[] valtmp = _values();
        // _Entry does not override equals or hashCode, so the set holds each entry by identity.
        Set<Map.Entry<K, V>> set = new HashSet<Map.Entry<K, V>>();
        for (int i = 0, c = keytmp.length; c > i; i++)
            set.add(new _Entry<K, V>(keytmp[i], valtmp[i]));
        return set;
    }
    public native V get(Object key);
    public boolean isEmpty()
    {
        return 0 == size();
    }
    public Set<K> keySet()
    {
        return new HashSet<K>(Arrays.asList(_keys()));
    }
    public native V put(K key, V value);
    public void putAll(Map<? extends K, ? extends V> map)
    {
        for (Map.Entry<? extends K, ? extends V> entry : map.entrySet())
            put(entry.getKey(), entry.getValue());
    }
    public native V remove(Object key);
    public native int size();
    public Collection<V> values()
    {
        // Arrays.asList gives a fixed-size list over the snapshot: add and remove throw, and set
        // changes only the snapshot.
        return Arrays.asList(_values());
    }

    // impl

    protected
    NativeMap(skip_ctor_t skip_ctor)
    {
        super(skip_ctor);
    }

    private static class _Entry<K extends NativeObject, V extends NativeObject> implements Map.Entry<K, V>
    {
        public
        _Entry(K key, V value)
        {
            _key = key;
            _value = value;
        }

        // Map.Entry<> implementation

        public K getKey()
        {
            return _key;
        }
        public V getValue()
        {
            return _value;
        }
        public V setValue(V object)
        {
            // Entries are read-only copies, so they cannot write back to the map.
            throw new UnsupportedOperationException();
        }

        // impl

        private K _key;
        private V _value;
    }

    private native void _ctor();
    private native K[] _keys();
    private native V[] _values();
}
