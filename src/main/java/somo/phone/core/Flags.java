package somo.phone.core;

/**
 * State flags.
 */
public final class Flags
{
    private boolean first;
    private boolean second;
    private boolean third;

    /**
     * Needs at least three characters, each '1' meaning true. Null leaves all three false.
     */
    public Flags(String flags)
    {
        if (flags != null)
        {
            first = String.valueOf(flags.charAt(0)).equals("1");
            second = String.valueOf(flags.charAt(1)).equals("1");
            third = String.valueOf(flags.charAt(2)).equals("1");
        }
    }

    /**
     * Writes the same three-character form the constructor reads, so values round-trip.
     */
    public String toString()
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append(first ? "1" : "0");
        buffer.append(second ? "1" : "0");
        buffer.append(third ? "1" : "0");
        return buffer.toString();
    }

    public void resetSecond(boolean set)
    {
        second = false;
    }

    public boolean getThird()
    {
        return third;
    }

    public void setThird(boolean third)
    {
        this.third = third;
    }
}
