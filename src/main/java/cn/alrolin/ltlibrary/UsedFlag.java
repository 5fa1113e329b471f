package cn.alrolin.ltlibrary;

/**
 * One "used" mark that several objects can share, so marking one marks them all.
 */
public final class UsedFlag {
    public boolean used;
}
