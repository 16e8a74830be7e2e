/*
 * Holds a search's text, its whole-word and case options and its direction, which stay fixed,
 * together with two values that change while the search runs: the page it started on and whether
 * it has already wrapped past the document's end once.
 */
package de.obvitix.common.bundles.cpview;

/**
 * What AbstractDBView.search looks for, and where a search sequence stands: its start page and
 * whether it has wrapped around already.
 */
public class DBViewSearchObject {

    public enum SearchDirection {
        DOWN, UP
    }

    private final String searchText;
    private final boolean matchWholeWord;
    private final boolean matchCase;
    private final SearchDirection searchDirection;
    /**
     * startPage is 0 and rewinded is false until the search code sets them. Passing the same
     * object to searchAgain carries both across calls, which is how a search stops after one wrap.
     */
    private int startPage;
    private boolean rewinded;

    public DBViewSearchObject(String searchText, boolean matchWholeWord, boolean matchCase, SearchDirection searchDirection) {
        this.searchText = searchText;
        this.matchWholeWord = matchWholeWord;
        this.matchCase = matchCase;
        this.searchDirection = searchDirection;
    }

    public String getSearchText() {
        return searchText;
    }

    public boolean isMatchWholeWord() {
        return matchWholeWord;
    }

    public boolean isMatchCase() {
        return matchCase;
    }

    public SearchDirection getSearchDirection() {
        return searchDirection;
    }

    public int getStartPage() {
        return startPage;
    }

    public void setStartPage(int startPage) {
        this.startPage = startPage;
    }

    public boolean isRewinded() {
        return rewinded;
    }

    public void setRewinded(boolean rewinded) {
        this.rewinded = rewinded;
    }
}
