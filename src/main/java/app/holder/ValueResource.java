package app.holder;

import o2.j_2;

import u1.v_2;

public class ValueResource<T> implements v_2<T> {
    protected final T value;

    public ValueResource(T value) {
        this.value = j_2.d(value);
    }

    @Override
    public void b() {
    }

    @Override
    public final int c() {
        return 1;
    }

    @Override
    public Class<T> d() {
        // Returns the runtime class of the held value, which may be a subclass of T.
        return (Class<T>) value.getClass();
    }

    @Override
    public final T get() {
        return value;
    }
}
