package unnamed;

/**
 * The type of SpriteSheet's listener; every sheet is built with none.
 */
interface Listener {
}
