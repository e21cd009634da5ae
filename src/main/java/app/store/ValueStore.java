/*
 * Immutable map from Key objects to values, with a Builder that stages new or removed entries over
 * an existing store. Keys compare by identity, since Key does not override equals or hashCode, so
 * a lookup must use the same Key instance that was stored. Builder.build merges the staged entries
 * with the base and returns a new store, or the current base when nothing was staged.
 */
package app.store;

import app.common.ObjectsHelper;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;

public final class ValueStore {

  @SuppressWarnings("unchecked")
  public static final ValueStore EMPTY = new ValueStore(Collections.emptyMap());
  private final Map<Key<?>, Object> values;

  public static Builder builder() {
    return new Builder(EMPTY);
  }

  private ValueStore(Map<Key<?>, Object> values) {
    this.values = values;
  }

  public <T> T get(Key<T> key) {
    return (T) values.get(key);
  }

  public Builder toBuilder() {
    return new Builder(this);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    ValueStore that = (ValueStore) o;
    if (values.size() != that.values.size()) {
      return false;
    }
    for (Map.Entry<Key<?>, Object> e : values.entrySet()) {
      if (!that.values.containsKey(e.getKey())) {
        return false;
      }
      if (!ObjectsHelper.equal(e.getValue(), that.values.get(e.getKey()))) {
        return false;
      }
    }

    return true;
  }

  @Override
  public int hashCode() {
    int h = 0;
    for (Map.Entry<Key<?>, Object> e : values.entrySet()) {
      // Summing entry hashes keeps the result independent of iteration order, matching equals,
      // which also ignores order.
      h += ObjectsHelper.hashCode(e.getKey(), e.getValue());
    }

    return h;
  }

  @Override
  public String toString() {
    return values.toString();
  }

  public static final class Key<T> {

    private final String name;

    private Key(String name) {
      this.name = name;
    }

    public static <T> Key<T> of(String debugString) {
      return new Key<T>(debugString);
    }

    @Override
    public String toString() {
      return name;
    }
  }

  public static final class Builder {

    private ValueStore base;
    private Map<Key<?>, Object> added;

    private Builder(ValueStore base) {
      this.base = base;
    }

    private Map<Key<?>, Object> ensureMap(int size) {
      if (added == null) {
        added = new IdentityHashMap<>(size);
      }
      return added;
    }

    public ValueStore build() {
        if (added != null) {
          // Staged values win: with base {a=1, b=2} and set(a, 3), the built store is {a=3, b=2}.
          for (Map.Entry<Key<?>, Object> entry : base.values.entrySet()) {
              if (!added.containsKey(entry.getKey())) {
                added.put(entry.getKey(), entry.getValue());
              }
          }
          base = new ValueStore(added);
          // Clearing the staged map hands it over to the new store, so later set calls start a
          // fresh map and never alter a store already built.
          added = null;
        }
        return base;
    }

    public <T> Builder remove(Key<T> key) {
      if (base.values.containsKey(key)) {
        // Copies rather than edits, so the base store, which may be shared or EMPTY, stays
        // unchanged.
        Map<Key<?>, Object> existing = new IdentityHashMap<>(base.values);
        existing.remove(key);
        base = new ValueStore(existing);
      }
      if (added != null) {
        added.remove(key);
      }
      return this;
    }

    public <T> Builder set(Key<T> key, T value) {
      ensureMap(1).put(key, value);
      return this;
    }
  }
}
