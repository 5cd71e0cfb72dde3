/*
 * Lazily created singleton holding a domain, a name and a package name built as "com." + domain +
 * "." + name. The fields start with fixed defaults. initialize replaces domain and name with
 * strings built from two tables of indexes into the lowercase alphabet, then rebuilds the package
 * name from them. Until initialize runs, the getters return the defaults.
 */
package org.cyveria.mirror.sdk;

public class NameMatcher {
    /**
     *  Constant string representing all lowercase letters
     */
    public static final String ALPHABET_LOWERCASE = "abcdefghijklmnopqrstuvwxyz";

    /**
     * Constant string representing all uppercase letters
     */
    public static final String ALPHABET_UPPERCASE = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";

    /**
     * Letter indexes of the product name and domain, spliced into the package name
     */
    private static final int[] nameInt = {25, 11, 8, 13, 10};
    private static final int[] domainInt = {25, 9, 8, 13, 13, 14, 21, 0};

    private static volatile NameMatcher mInstance;
    private static final Object mLock = new Object();

    private String domain = "quatetec";
    private String name = "speedplay";
    private String packageName = "com.quatetec.speedplay";

    private NameMatcher() {}

    public static NameMatcher getInstance() {
        if (mInstance == null) {
            synchronized (mLock) {
                if (mInstance == null) {
                    mInstance = new NameMatcher();
                }
            }
        }
        return mInstance;
    }

    public void initialize() {
        setDomain(fetchDomain());
        setName(fetchName());
        // This line must come after the two setters because it reads the fields they have just
        // written; setPackageName is public, so a later call can replace the result.
        setPackageName("com." + domain + "." + name);
    }

    private String fetchDomain() {
        StringBuffer domainBuffer = new StringBuffer();
        // Each entry picks a letter by position, e.g. index 2 gives 'c' and index 3 gives 'd'. An
        // entry outside 0 to 25 would throw StringIndexOutOfBoundsException.
        for (int i = 0; i < domainInt.length; i++) {
            char c = ALPHABET_LOWERCASE.charAt(domainInt[i]);
            domainBuffer.append(c);
        }
        return domainBuffer.toString();
    }

    /**
     * Applies the same mapping as fetchDomain to nameInt, so the result has one letter per table
     * entry.
     */
    private String fetchName() {
        StringBuffer nameBuffer = new StringBuffer();
        for (int i = 0; i < nameInt.length; i++) {
            char c = ALPHABET_LOWERCASE.charAt(nameInt[i]);
            nameBuffer.append(c);
        }
        return nameBuffer.toString();
    }

    public String getDomain() {
        return domain;
    }

    private void setDomain(String domain) {
        this.domain = domain;
    }

    public String getName() {
        return name;
    }

    private void setName(String name) {
        this.name = name;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
