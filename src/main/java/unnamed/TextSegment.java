package unnamed;

/**
 * One piece of a wrapped line: GameUtils.wrapTextLines fills the text, and the dialogs draw it.
 */
final class TextSegment {
    public String text;
}
