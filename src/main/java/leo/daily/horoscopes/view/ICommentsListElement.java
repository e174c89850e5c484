package leo.daily.horoscopes.view;

/**
 * An element of a comment or article list; the adapters use its id as the row id.
 */
public interface ICommentsListElement {
    long getId();
}
