package sama.framework.geometry;

/**
 * Two or Three dimensional Vector
 */
public class MapPos
{

    /**
     * The two-argument constructor sets z to 0, so a 2D point equals a 3D point whose z is 0.
     */
    public final double x;
    public final double y;
    public final double z;
    public MapPos (double x, double y)
    {
        this.x = x;
        this.y = y;
        this.z = 0;
    }

    public MapPos (double x, double y, double z)
    {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    @Override
    public boolean equals (final Object obj)
    {
        if (obj == null) {return false;}
        // Exact class match means a subclass instance never equals a plain MapPos.
        if (this.getClass () != obj.getClass ()) {return false;}

        final MapPos other = (MapPos) obj;

        return
                this.x == other.x && this.y == other.y && this.z == other.z;
    }

    @Override
    public int hashCode ()
    {
        // The hash is taken from the same three fields that equals compares; adding 0.0 turns
        // -0.0 into 0.0, which equals takes as the same value.
        return java.util.Arrays.hashCode (new double[] {this.x + 0.0, this.y + 0.0, this.z + 0.0});
    }

    @Override
    public String toString ()
    {
        return "SamaMapPos [x=" + this.x + ", y=" + this.y + ", z=" + this.z +
                "]";
    }
}
