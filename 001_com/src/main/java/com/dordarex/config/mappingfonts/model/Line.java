/*
 * Holds one line of a mapping layout: an optional font and an ordered list of word groups. The
 * copy constructor gives the new line its own Font and Wordgroup copies. Index-based methods read
 * and edit the list, and toString joins the groups' own renderings in list order.
 */
package com.dordarex.config.mappingfonts.model;

import com.dordarex.config.xml.minijaxb.AbstractIntermediateXMLElement;

import java.util.ArrayList;
import java.util.List;

public class Line extends AbstractIntermediateXMLElement {

    private Font font;

    /**
     * Final and never null; its order is the order used by toString and by every index method.
     */
    private final List<Wordgroup> wordgroups;

    public Line() {
        wordgroups = new ArrayList<Wordgroup>();
    }

    public Line(Line otherLine) {
        super();
        if (otherLine.font != null) {
            this.font = new Font(otherLine.font);
        }
        wordgroups = new ArrayList<Wordgroup>();
        for (Wordgroup wordgroup : otherLine.wordgroups) {
            wordgroups.add(new Wordgroup(wordgroup));
        }
    }

    public Font getFont() {
        return font;
    }

    public void setFont(Font font) {
        this.font = font;
    }

    public Wordgroup getWordgroup(int i) {
        // Out-of-range indexes yield null, whereas setWordgroup, addWordgroup(int, Wordgroup) and
        // removeWordgroup(int) throw IndexOutOfBoundsException for them.
        return i < wordgroups.size() && i >= 0 ? wordgroups.get(i) : null;
    }

    public Wordgroup[] getWordgroups() {
        // Builds a fresh array on each call, so changing the array leaves the list alone, though
        // the Wordgroup objects are shared.
        return wordgroups.toArray(new Wordgroup[wordgroups.size()]);
    }

    public void setWordgroup(int i, Wordgroup wordgroup) {
        wordgroups.set(i, wordgroup);
    }

    public void addWordgroup(Wordgroup wordgroup) {
        wordgroups.add(wordgroup);
    }

    public void addWordgroup(int i, Wordgroup wordgroup) {
        wordgroups.add(i, wordgroup);
    }

    public void removeWordgroup(int i) {
        wordgroups.remove(i);
    }

    public void removeWordgroup(Wordgroup wordgroup) {
        // Removes only the first element matching by equals; a group not in the list is ignored.
        wordgroups.remove(wordgroup);
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder(50);
        for (Wordgroup wg : wordgroups) {
            result.append(wg.toString());
        }
        return result.toString();
    }

    public int wordgroupCount() {
        return wordgroups.size();
    }

    public int indexOf(Wordgroup wordgroup) {
        return wordgroups.indexOf(wordgroup);
    }

}
