/**
 * One ranking row: a player name with its score and level.
 */
final class RankEntry {
    String name;
    int score;
    int level;
}
