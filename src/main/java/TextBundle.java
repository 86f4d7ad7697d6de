import java.util.Hashtable;
import java.util.Vector;

public final class TextBundle {

    /** назв-я языков */
    private static Vector names = new Vector(5, 3);

    /** индекс активного языка */
    private static int currentIndex = -1;

    /** индексы файлов */
    private static final int[] fileIndexes = new int[15];

    /** имена файлов */
    private static final String[] fileNames = new String[15];

    /** базовое имя файлов */
    private static String baseName;

    /** язык текущей локали устройства */
    private static String locale;

    /** тексты сообщений */
    private static final Hashtable texts = new Hashtable();

    /**
     * конструктор
     *
     * @param baseName базовое имя файлов
     */
    public TextBundle(String baseName) {
        loadBundle(baseName);
    }

    /**
     * Загружает языки
     *
     * @param baseName базовое имя файлов
     */
    private static void loadBundle(String baseName) {
        int i;
        String s;
        byte[] ba;

        // проверяем параметр
        if (baseName == null) {
            throw new IllegalArgumentException("n");
        }

        clearTexts();

        // запоминаем базовое имя файлов
        TextBundle.baseName = baseName;

        // получаем текущую локаль
        if ((s = System.getProperty("microedition.locale")) != null) {
            if ((i = s.indexOf('-')) != -1) {
                locale = s.substring(0, i);
            }
        }

        // сбрасываем индексы файлов
        for (i = 0; i < fileIndexes.length; i++) {
            fileIndexes[i] = -1;
        }

        // читаем список языков
        if ((ba = UiHelper.readResource(baseName + ".cfg")) != null) {
            parseBundle(ba, true);
        }

        // если список содержит один язык, загружаем его
        if (names.size() == 1) {
            selectIndex(0);
        }


        // сборка мусора
        System.gc();
    }

    /** разбирает бинарные данные текстового файла */
    private static void parseBundle(byte[] textBytes, boolean tableMode) {
        int i, j;
        String s, name, value;
        StringBuffer keyBuffer = new StringBuffer();
        StringBuffer valueBuffer = new StringBuffer();
        StringBuffer unescapedBuffer = new StringBuffer();

        if ((s = UiHelper.readUtfString(textBytes)) == null) {
            return;
        }
        if (!tableMode) {
            // перебираем символы
            for (i = 0; i < s.length();) {
                // обнуляем буфер ключа
                keyBuffer.setLength(0);

                // формируем ключ
                while (i < s.length() && s.charAt(i) != '=') {
                    keyBuffer.append(s.charAt(i++));
                }

                // переходим за '='
                ++i;

                // обнуляем буфер значения
                valueBuffer.setLength(0);

                // формируем значение
                while (i < s.length() && s.charAt(i) != '\n' && s.charAt(i) != '\r') {
                    valueBuffer.append(s.charAt(i++));
                }

                // пропускаем символы конца строки
                while (i < s.length() && (s.charAt(i) == '\n' || s.charAt(i) == '\r')) {
                    ++i;
                }

                // избавляем строки от лишних пробелов
                name = keyBuffer.toString().trim();
                value = valueBuffer.toString().trim();

                // обрабатываем спецсимволы значения
                unescapedBuffer.setLength(0);
                for (j = 0; j < value.length(); ++j) {
                    switch (value.charAt(j)) {
                        // встретил экранированный символ
                        case '\\':
                            ++j;
                            // проверяем следующий символ
                            switch (value.charAt(j)) {
                                case '\\':
                                    unescapedBuffer.append('\\');
                                    break;
                                case 'n':
                                    unescapedBuffer.append('\n');
                                    break;
                                case 'r':
                                    unescapedBuffer.append('\r');
                                    break;
                                case 't':
                                    unescapedBuffer.append('\t');
                                    break;
                                case 's':
                                    unescapedBuffer.append(' ');
                                    break;

                                // восстанавливаем экранированный символ, если не найден перевод
                                default:
                                    unescapedBuffer.append('\\');
                                    unescapedBuffer.append(value.charAt(j));
                                    break;
                            }
                            break;

                            // любой другой символ
                        default:
                            unescapedBuffer.append(value.charAt(j));
                            break;
                    }
                }

                // преобразуем буфер в значение
                value = new String(unescapedBuffer);

                if (name.length() == 0 || value.length() == 0) {
                    continue;
                }
                // добавляем
                texts.put(name, value);
            }
        } // Если "табличный" режим
        else {
            parseLocaleTable(s);
        }
    }

    /** парсит таблицу локалей */
    private static void parseLocaleTable(String data) {
        int i, id, lineNo;
        StringBuffer fieldBuffer = new StringBuffer();
        String name, fName, locale;

        // обрабатываем список
        for (i = id = lineNo = 0; i < data.length();) {

            // сбрасываем имя локали, имя файла
            name = fName = null;

            // обнуляем буфер имени
            fieldBuffer.setLength(0);
            // читаем имя локали
            while (i < data.length() && data.charAt(i) != '\n' && data.charAt(i) != ',') {
                if (data.charAt(i) != '\r') {
                    fieldBuffer.append(data.charAt(i));
                }
                ++i;
            }
            // преобразуем имя в строку
            name = fieldBuffer.toString().trim();

            // обрабатываем наличие полей в записи и переходим к следующему элементу
            if (i < data.length() && data.charAt(i) == ',') {
                ++i;
                // обнуляем буфер имени
                fieldBuffer.setLength(0);
                // читаем имя файла
                while (i < data.length() && data.charAt(i) != '\n' && data.charAt(i) != ',') {
                    if (data.charAt(i) != '\r') {
                        fieldBuffer.append(data.charAt(i));
                    }
                    ++i;
                }
                // преобразуем имя в строку
                fName = fieldBuffer.toString().trim();
            }

            // обрабатываем наличие полей в записи и переходим к следующему элементу
            if (i < data.length() && data.charAt(i) == ',') {
                ++i;
                // обнуляем буфер имени
                fieldBuffer.setLength(0);

                // читаем значение локали
                while (i < data.length() && data.charAt(i) != '\n') {
                    if (data.charAt(i) != '\r') {
                        fieldBuffer.append(data.charAt(i));
                    }
                    ++i;
                }
                // преобразуем имя в строку
                locale = fieldBuffer.toString().trim();

                // результат сравнения с текущей локалью не используется
                if (TextBundle.locale != null) {
                    TextBundle.locale.compareTo(locale);
                }
            }

            // переводим смещение за строку
            while (i < data.length() && (data.charAt(i) == '\n' || data.charAt(i) == '\r')) {
                ++i;
            }

            // что-то прочитали и файл присутствует
            if (name.length() > 0
                    && UiHelper.resourceExists(baseName + (lineNo + 1) + ".dat")) {
                // добавляем имя в лист
                names.addElement(name);
                // запоминаем номер строки в таблице локалей
                fileIndexes[id] = lineNo + 1;
                // запоминаем имя файла
                fileNames[(id++)] = fName;
            }

            // номер строки таблицы считается для каждой записи
            ++lineNo;
        }
    }

    /**
     * Выбирает указанный текстовый файл
     *
     * @param name имя текствго файла
     */
    public static void selectByName(String name) {
        int i;

        for (i = 0; i < names.size()
                && ((String) names.elementAt(i)).compareTo(name) != 0; ++i);
        if (i != names.size()) {
            selectIndex(i);
        }
    }

    /**
     * Выбирает текстовые ресурсы по указанному индексу. Если в списке нет файла с
     * таким индексом, ничего не делает.
     *
     * @param index индекс текстового ресурса
     */
    public static void selectIndex(int index) {
        byte[] textBytes;

        // проверяем пределы
        if (index < 0 || index >= names.size())
        {
            return;
        }

        // уже
        if (currentIndex == index) {
            return;
        }

        // нельзя загрузить индекс файла
        if (fileIndexes[index] < 0)
        {
            return;
        }

        // загружаем файл языка
        if ((textBytes = UiHelper.readResource(baseName
                + fileIndexes[index] + ".dat")) != null) {
            // чистим хэш-таблицу
            clearTexts();
            // обновляем индекс языка
            currentIndex = index;
            // разбираем текстовый бинарный файл
            parseBundle(textBytes, false);
        }
    }

    /**
     * позвращает имя текущего языка
     *
     * @return имя текущего языка
     */
    public static String getCurrentName() {
        return (currentIndex >= 0 ? (String) names.elementAt(currentIndex)
                : null);
    }

    /** Возвращает список имён языков */
    public static Vector getNames() {
        return names;
    }

    /**
     * возвращает кол-во текущих языков
     *
     * @return кол-во текущих языков
     */
    public static int getCount() {
        return names.size();
    }

    /**
     * Возвращает текст по ключу
     *
     * @param name ключ текста
     * @return текст или заглушка, если текст не найден
     */
    public static String getText(String name) {
        String s = (String) texts.get(name);
        if (s == null)
            s = "Text is missing!";
        return s;
    }

    /**
     * очищает текстовые данные
     */
    private static void clearTexts() {
        texts.clear();
        currentIndex = -1;
    }
}
