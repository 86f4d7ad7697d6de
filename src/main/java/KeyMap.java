/*
 * Translates MIDP key codes into up, down, left, right, fire, soft-key and digit tests and keeps a
 * bit mask of held keys. init fixes the navigation and soft-key codes to negative values. pressKey
 * and releaseKey run a key code through the is* tests and matchDigit to set or clear bits in
 * keyState, and pressKey also stores the flipped bits in keyChanges. Each test also accepts a
 * fixed alias from 1001 to 1007, and the get*KeyCode methods fall back to those aliases while a
 * code is still 0.
 */
import javax.microedition.lcdui.Canvas;

public final class KeyMap {

    /** keycode's */
    private static int upKeyCode;
    private static int downKeyCode;
    private static int leftKeyCode;
    private static int rightKeyCode;
    private static int fireKeyCode;
    /**
     * The soft-key codes start as 1000 and 2000 and only become -6 and -7 once init runs, so
     * before then isLeftSoftKey also accepts 1000 and isRightSoftKey accepts 2000.
     */
    private static int leftSoftKeyCode = 1000;
    private static int rightSoftKeyCode = 2000;

    /**
     * Bits: 1 up, 2 down, 4 left, 8 right, 0x10 fire, 1<<(5+d) for digit d (0x20 to 0x4000),
     * 0x8000 star, 0x10000 hash, 0x20000 left soft, 0x40000 right soft.
     */
    public static int keyState;
    /**
     * XOR of the mask before and after the last pressKey; releaseKey leaves it unchanged.
     */
    public static int keyChanges;

    /**
     * Init
     *
     * @param canvas
     */
    public static void init(Canvas canvas) {
        // The canvas must be non-null even though the codes below are constants and are not read
        // from it.
        if (canvas == null) {
            throw new IllegalArgumentException("n");
        }

        // определяем таблицу keycode-ов
        leftSoftKeyCode = -6;
        rightSoftKeyCode = -7;

        upKeyCode = -1;
        downKeyCode = -2;
        leftKeyCode = -3;
        rightKeyCode = -4;
        fireKeyCode = -5;
    }

    /**
     * Возвращает true если нажимается UP
     */
    public static final boolean isUp(int keyCode) {
        // Rejecting 0 first keeps an unset code of 0 from matching before init runs.
        if (keyCode == 0) {
            return false;
        } else if (keyCode == 1001) {
            return true;
        } else {
            // Up accepts the configured code or the 2 key, e.g. KEY_NUM2 (50) matches through
            // matchDigit(2, 50).
            if (keyCode == upKeyCode || matchDigit(2, keyCode)) {
                return true;
            }

            return false;
        }
    }

    /**
     * Возвращает true если нажимается DOWN
     */
    public static final boolean isDown(int keyCode) {
        // Same order as isUp: zero rejected, then alias 1002, then the down code or the 8 key.
        if (keyCode == 0) {
            return false;
        } else if (keyCode == 1002) {
            return true;
        } else if (keyCode == downKeyCode || matchDigit(8, keyCode)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Возвращает true если нажимается LEFT
     */
    public static final boolean isLeft(int keyCode) {
        // Left also accepts the 4 key after its 1003 alias and the left code.
        if (keyCode == 0) {
            return false;
        } else if (keyCode == 1003) {
            return true;
        } else if (keyCode == leftKeyCode || matchDigit(4, keyCode)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Возвращает true если нажимается RIGHT
     */
    public static final boolean isRight(int keyCode) {
        // Right also accepts the 6 key, with 1004 as its alias.
        if (keyCode == 0) {
            return false;
        } else if (keyCode == 1004) {
            return true;
        } else if (keyCode == rightKeyCode || matchDigit(6, keyCode)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Возвращает true если нажимается действие
     */
    public static final boolean isFire(int keyCode) {
        // Fire also accepts the 5 key, so KEY_NUM5 is both fire and digit 5 in pressKey.
        if (keyCode == 0) {
            return false;
        } else if (keyCode == 1005) {
            return true;
        } else if (keyCode == fireKeyCode || matchDigit(5, keyCode)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Возвращает true если нажимается левая софт-кнопка
     */
    public static final boolean isLeftSoftKey(int keyCode) {
        if (keyCode == 0) {
            return false;
        } else if (keyCode == 1006) {
            return true;
        } else {
            // Soft keys have no digit fallback; only the 1006 alias or the stored code matches.
            if (keyCode == leftSoftKeyCode) {
                return true;
            }

            return false;
        }
    }

    /**
     * Возвращает true если нажимается правая софт-кнопка
     */
    public static final boolean isRightSoftKey(int keyCode) {
        if (keyCode == 0) {
            return false;
        } else if (keyCode == 1007) {
            return true;
        } else {
            if (keyCode == rightSoftKeyCode) {
                return true;
            }

            return false;
        }
    }

    /**
     * Возвращает true если нажимается звездочка
     */
    private static boolean isStar(int keyCode) {
        // Star and hash are tested only against the Canvas constants and are called only from
        // pressKey and releaseKey.
        if (keyCode == 0) {
            return false;
        } else if (keyCode == Canvas.KEY_STAR) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Возвращает true если нажимается решетка
     */
    private static boolean isHash(int keyCode) {
        if (keyCode == 0) {
            return false;
        } else if (keyCode == Canvas.KEY_POUND) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Возвращает true если keyCode соответствует цифре digit
     */
    private static boolean matchDigit(int digit, int keyCode) {
        boolean retValue;

        // digit picks the KEY_NUM constant to compare; digits outside 0 to 9 fall to default and
        // never match.
        switch (digit) {
            // ZERO
            case 0:
                retValue = (keyCode == Canvas.KEY_NUM0);
                break;
            // ONE
            case 1:
                retValue = (keyCode == Canvas.KEY_NUM1);
                break;
            // TWO
            case 2:
                retValue = (keyCode == Canvas.KEY_NUM2);
                break;
            // THREE
            case 3:
                retValue = (keyCode == Canvas.KEY_NUM3);
                break;
            // FOUR
            case 4:
                retValue = (keyCode == Canvas.KEY_NUM4);
                break;
            // FIVE
            case 5:
                retValue = (keyCode == Canvas.KEY_NUM5);
                break;
            // SIX
            case 6:
                retValue = (keyCode == Canvas.KEY_NUM6);
                break;
            // SEVEN
            case 7:
                retValue = (keyCode == Canvas.KEY_NUM7);
                break;
            // EIGHT
            case 8:
                retValue = (keyCode == Canvas.KEY_NUM8);
                break;
            // NINE
            case 9:
                retValue = (keyCode == Canvas.KEY_NUM9);
                break;
            // не знаю такое
            default:
                retValue = false;
                break;
        }

        return retValue;
    }

    /**
     * Возвращает keyCode эквивалент кнопки
     */
    public static final int getLeftKeyCode() {
        // A zero code means init has not run, so the 1003 alias that isLeft accepts is returned
        // instead.
        if (leftKeyCode == 0) {
            return 1003;
        } else {
            return leftKeyCode;
        }
    }

    /**
     * Возвращает keyCode эквивалент кнопки
     */
    public static final int getRightKeyCode() {
        // Same fallback: 1004 while the right code is 0.
        if (rightKeyCode == 0) {
            return 1004;
        } else {
            return rightKeyCode;
        }
    }

    /**
     * Возвращает keyCode эквивалент кнопки
     */
    public static final int getFireKeyCode() {
        // Same fallback: 1005 while the fire code is 0.
        if (fireKeyCode == 0) {
            return 1005;
        } else {
            return fireKeyCode;
        }
    }

    /**
     * Нажатие на кнопку в keyState битовой маске
     *
     * @return выходная битовая маска
     */
    public static int pressKey(int keyCode) {
        // The previous mask is kept so keyChanges shows what this press flipped; e.g. KEY_NUM2
        // with nothing held sets up (1) and digit bit 1<<7 (0x80), giving keyChanges 0x81, while
        // pressing a key already held gives 0.
        int oldState = KeyMap.keyState;

        // если направление или действие
        if (isFire(keyCode)) {
            // The direction chain sets at most one bit, with fire checked first; the digit, star,
            // hash and soft-key chain afterwards is independent and can add a second bit.
            KeyMap.keyState |= 0x10;
        } else if (isLeft(keyCode)) {
            KeyMap.keyState |= 4;
        } else if (isRight(keyCode)) {
            KeyMap.keyState |= 8;
        } else if (isUp(keyCode)) {
            KeyMap.keyState |= 1;
        } else if (isDown(keyCode)) {
            KeyMap.keyState |= 2;
        }

        // если цифра (биты цифр начинаются с 5-го)
        if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9) {
            // устанавливаем
            KeyMap.keyState |= 1 << (5 + keyCode - Canvas.KEY_NUM0);
        } else if (isStar(keyCode)) {
            // выставляем
            KeyMap.keyState |= 0x8000;
        } else if (isHash(keyCode)) {
            // выставляем
            KeyMap.keyState |= 0x10000;
        } else if (isLeftSoftKey(keyCode)) {
            // выставляем
            KeyMap.keyState |= 0x20000;
        } else if (isRightSoftKey(keyCode)) {
            // выставляем
            KeyMap.keyState |= 0x40000;
        }

        // маска для изменившихся действий
        KeyMap.keyChanges = (KeyMap.keyState ^ oldState);

        // возвращаем результат
        return KeyMap.keyState;
    }

    /**
     * Отпускание кнопки в keyState битовой маске
     *
     * @return выходная битовая маска
     */
    public static int releaseKey(int keyCode) {
        // если направление или действие
        if (isFire(keyCode)) {
            // Clears the same bits pressKey sets for this code, e.g. KEY_NUM8 clears down (2) and
            // 1<<13 (0x2000); a code that matches nothing leaves the mask as it was.
            KeyMap.keyState &= ~0x10;
        } else if (isLeft(keyCode)) {
            KeyMap.keyState &= ~4;
        } else if (isRight(keyCode)) {
            KeyMap.keyState &= ~8;
        } else if (isUp(keyCode)) {
            KeyMap.keyState &= ~1;
        } else if (isDown(keyCode)) {
            KeyMap.keyState &= ~2;
        }

        // если цифра
        if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9) {
            // сбрасываем
            KeyMap.keyState &= ~(1 << (5 + keyCode - Canvas.KEY_NUM0));
        } else if (isStar(keyCode)) {
            // убираем
            KeyMap.keyState &= ~0x8000;
        } else if (isHash(keyCode)) {
            // убираем
            KeyMap.keyState &= ~0x10000;
        } else if (isLeftSoftKey(keyCode)) {
            // убираем
            KeyMap.keyState &= ~0x20000;
        } else if (isRightSoftKey(keyCode)) {
            // убираем
            KeyMap.keyState &= ~0x40000;
        }

        // возвращаем результат
        return KeyMap.keyState;
    }
}
