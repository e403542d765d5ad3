/*
 * The project's replacement of org.dcm4che3.data.PersonName, written from the program's callers.
 * A PN value (PS3.5 6.2.1): up to three component groups (alphabetic, ideographic, phonetic) separated
 * by '=', each of up to five components separated by '^'.
 */
package org.dcm4che3.data;

public class PersonName {

    public enum Component {
        FamilyName, GivenName, MiddleName, NamePrefix, NameSuffix
    }

    public enum Group {
        Alphabetic, Ideographic, Phonetic
    }

    private final String[][] fields = new String[3][5];

    public PersonName() {
    }

    public PersonName(String s) {
        this(s, false);
    }

    /**
     * Parses a PN value. Strict parsing rejects more than 3 groups or 5 components; lenient parsing folds
     * the extra components into the last one and drops extra groups.
     */
    public PersonName(String s, boolean lenient) {
        if (s == null)
            return;
        String[] groups = s.split("=", -1);
        if (groups.length > 3 && !lenient)
            throw new IllegalArgumentException(s);
        for (int g = 0; g < Math.min(3, groups.length); g++) {
            String[] comps = groups[g].split("\\^", -1);
            if (comps.length > 5) {
                if (!lenient)
                    throw new IllegalArgumentException(s);
                StringBuilder last = new StringBuilder(comps[4]);
                for (int i = 5; i < comps.length; i++)
                    last.append(' ').append(comps[i]);
                comps[4] = last.toString();
            }
            for (int c = 0; c < Math.min(5, comps.length); c++)
                set(g, c, comps[c]);
        }
    }

    private void set(int g, int c, String value) {
        if (value != null) {
            value = value.trim();
            if (value.isEmpty())
                value = null;
        }
        fields[g][c] = value;
    }

    public String get(Component c) {
        return get(Group.Alphabetic, c);
    }

    public String get(Group g, Component c) {
        return fields[g.ordinal()][c.ordinal()];
    }

    public void set(Component c, String s) {
        set(Group.Alphabetic, c, s);
    }

    public void set(Group g, Component c, String s) {
        set(g.ordinal(), c.ordinal(), s);
    }

    public boolean isEmpty() {
        for (Group g : Group.values())
            if (contains(g))
                return false;
        return true;
    }

    public boolean contains(Group g) {
        for (String f : fields[g.ordinal()])
            if (f != null)
                return true;
        return false;
    }

    public boolean contains(Group g, Component c) {
        return get(g, c) != null;
    }

    /** The PN value, trailing empty components and groups left out. */
    @Override
    public String toString() {
        int lastGroup = -1;
        for (int g = 0; g < 3; g++)
            if (contains(Group.values()[g]))
                lastGroup = g;
        StringBuilder sb = new StringBuilder();
        for (int g = 0; g <= lastGroup; g++) {
            if (g > 0)
                sb.append('=');
            int lastComp = -1;
            for (int c = 0; c < 5; c++)
                if (fields[g][c] != null)
                    lastComp = c;
            for (int c = 0; c <= lastComp; c++) {
                if (c > 0)
                    sb.append('^');
                if (fields[g][c] != null)
                    sb.append(fields[g][c]);
            }
        }
        return sb.toString();
    }

    /** The components of one group joined by single spaces (prefix, given, middle, family, suffix). */
    public String toString(Group g, boolean trim) {
        // This stub ignores trim and joins the group with spaces in reading order, unlike dcm4che,
        // which joins the components in stored order with '^'.
        int[] order = { 3, 1, 2, 0, 4 };
        StringBuilder sb = new StringBuilder();
        for (int c : order) {
            String f = fields[g.ordinal()][c];
            if (f != null) {
                if (sb.length() > 0)
                    sb.append(' ');
                sb.append(f);
            }
        }
        return sb.toString();
    }
}
