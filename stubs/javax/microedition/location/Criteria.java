package javax.microedition.location;

/**
 * Stand-in for JSR-179's provider selection criteria; the track receiver meets any.
 */
public class Criteria {
}
