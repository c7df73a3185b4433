/**
 * Inherits every Strings constant unchanged and adds no members.
 */
final class Texts extends Strings {
}
