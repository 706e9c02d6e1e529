/*
 * Pairs a text string with an x, y position.
 */
package fun.entertainment.sunandmoon;

public class MyClass {
    String text;
    float x, y;

    /**
     * Stores arguments unchanged; a null text is kept as null.
     */
    public MyClass(String text, float posX, float posY) {
        this.text = text;
        this.x = posX;
        this.y = posY;
    }
  }
