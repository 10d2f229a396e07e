/*
 * Creates a new AdSession on every call to create, without caching.
 */
package pelvarix;

public class AdSessionFactory {
    public AdSession create(){
        return new AdSession();
    }
}
