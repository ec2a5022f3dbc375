/*
 * Fixed key-value pairs for Map.Entry: IntPairEntry pairs two Integers, and KeyValueEntry uses
 * such a pair as its key with an Integer value, giving a two-part key.
 */
package app.file;

import java.util.Map;

public class KeyValueEntry implements Map.Entry {

    public static class IntPairEntry implements Map.Entry{

        public IntPairEntry(Integer k, Integer v){
            this.key = k;
            this.value = v;
        }

        private Integer key;
        private Integer value;

        @Override
        public Object getKey() {
            return key;
        }

        @Override
        public Object getValue() {
            return value;
        }

        /**
         * Values cannot be changed; this returns null and stores nothing, as does the outer
         * setValue.
         */
        @Override
        public Object setValue(Object value) {
            return null;
        }
    }

    public KeyValueEntry(IntPairEntry k, Integer v){
        this.key = k;
        this.value = v;
    }

    private IntPairEntry key;
    private Integer value;


    @Override
    public Object getKey() {
        return key;
    }

    @Override
    public Object getValue() {
        return  value;
    }

    @Override
    public Object setValue(Object value) {
        return null;
    }
}
