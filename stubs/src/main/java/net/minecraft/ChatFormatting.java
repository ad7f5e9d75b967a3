// Stand-in for the game's chat colour codes.
package net.minecraft;

public enum ChatFormatting {
    /**
     * Only five of the game's colours are defined here.
     */
    RED('c'), YELLOW('e'), GREEN('a'), GRAY('7'), WHITE('f');

    private final char code;

    ChatFormatting(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "§" + code;
    }
}
