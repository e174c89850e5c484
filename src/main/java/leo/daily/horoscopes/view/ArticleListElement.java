/*
 * Adds no members to ICommentsListElement and only names a subtype.
 */
package leo.daily.horoscopes.view;

public interface ArticleListElement extends ICommentsListElement {
}
