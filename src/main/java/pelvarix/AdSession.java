package pelvarix;

/**
 * One ad session, made by AdSessionFactory.
 */
public class AdSession {}
