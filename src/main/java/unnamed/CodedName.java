/*
 * Immutable pair of a display name and a byte code, fixed by the constructor and only read
 * afterwards.
 */
package unnamed;

public final class CodedName {
    private final String name;
    private final byte code;
    
    public CodedName(final String name, final byte code) {
        this.name = name;
        this.code = code;
    }
    
    public final String getName() {
        return name;
    }
    
    public final byte getCode() {
        return code;
    }
}
