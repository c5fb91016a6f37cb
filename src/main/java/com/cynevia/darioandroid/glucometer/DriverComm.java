package com.cynevia.darioandroid.glucometer;

public final class DriverComm {

    public static final float driverVersion = 1.25f;

    public static final int BAUD_RATE = 300;
    /**
     * Start bit, 8 data bits, parity bit and stop bit, as built by DataOutput.sendBytes and
     * returned by its getBitsNumber.
     */
    public static final int BAUD_BITS = 11;
    public static final int LARGE_PACKET_BAUDS = 2,
            MAX_PACKET_BYTES = 8;

    public static final int FREQ_INPUT = 44100;
    /**
     * At 300 baud this gives 147 samples per bit.
     */
    public static final int FREQ_OUTPUT = 44100;

    public static final int FREQ_ONE_IN = 2048;
    /**
     * Outgoing tones are twice the incoming ones for the same bit value. DataOutput rounds each to
     * whole cycles per bit, so 4096 is actually sent as 4200 Hz.
     */
    public static final int FREQ_ONE_OUT = 4096;

    public static final int FREQ_ZERO_IN = 4096;
    public static final int FREQ_ZERO_OUT = 8192;

    /**
     * Must stay below half of FREQ_OUTPUT (22050 Hz) to be representable.
     */
    public static final int FREQ_POWER = 17500;

    public static final int FREQ_FSK_POWER = 7237;

    public static final byte DRIVER_PKT_CONNECT_REQUEST = 1; // 0x01 - Посылка запроса на подключение
    public static final byte DRIVER_PKT_DEVICE_DATA = 2; // 0x02 - Посылка информации об устройстве в ответ на запрос подключения
    public static final byte DRIVER_PKT_NO_STRIP = 4; // 0x04 - Полоска не установлена
    public static final byte DRIVER_PKT_CLEAN_STRIP = 5; // 0x05 - Чистая полоска
    public static final byte DRIVER_PKT_ACK = 6; // 0x06 - Разрешение передачи результата теста; данные действительны
    public static final byte DRIVER_PKT_BAD_STRIP = 7; //0x07 - Используемая полоска больше используем её нельзя
    public static final byte DRIVER_PKT_MEASURING_STARTED = 8;
    public static final byte DRIVER_PKT_ELECTRIC_STRIP_MEASURING_STARTED = 9; // 0x09 - Начало измерения для полоски для.тока
    public static final byte DRIVER_PKT_MEASURE_RESULT = 32; // 0x20 - Результат измерения полоски
    public static final byte DRIVER_PKT_PWR_ADJUST = 16; // 0x10 - Неправильное напряжение нужна подкалибровка
    public static final byte DRIVER_PKT_PWR_OK = 17; // 0x11 - Подкалибровка завершена
    public static final byte DRIVER_PKT_BATTERY_DATA = 18; // 0x12 - Уровень батарейки
    public static final byte DRIVER_PKT_RESET = 0x30; // 0x30 - Возобновление работы
    public static final byte DRIVER_PKT_NACK = 21;  // 0x15 - Не приняты данные, повторите ещё раз
    /**
     * The cast only matters above 0x7F; these codes fit a signed byte unchanged.
     */
    public static final byte DRIVER_PKT_TEST_DATA = (byte) 0x60; // 0x60 - Служебная информация
    public static final byte DRIVER_PKT_EXTENDED_MEASURE_RESULT = (byte) 0x55; // 0x55
    public static final byte DRIVER_PKT_BAD_STRIP_SOILED = (byte) 0x40; // 0x40 - Грязная полоска
    public static final byte DRIVER_PKT_BAD_STRIP_INCOMPATIBLE = (byte) 0x41; // 0x41 - не соответствует
    public static final byte DRIVER_PKT_BAD_STRIP_INSUFFICIENT_BLOOD = (byte) 0x42; // 0x42 - недостаточно крови
    public static final byte DRIVER_PKT_BAD_STRIP_INCORRECT_INSERTION = (byte) 0x43; // 0x43 - полоска неправильно вставлена
    /**
     * Above 0x7F these become negative bytes, so DataPacket types such packets as ERROR.
     */
    public static final byte DRIVER_PKT_ERROR_TEMPERATURE_OUT_OF_RANGE = (byte) 0x91;
    public static final byte DRIVER_PKT_ERROR_SELF_TEST_FAILED = (byte) 0x90;

    // сообщения обработчика состояний

    public static final int STATE_MACHINE = 4133, DRIVER_STATE = 12289,
    DRIVER_DATA_BYTE = 8193, DRIVER_BAD_BYTE = 8194,
    DRIVER_DATA_PACKET = 8195, DRIVER_BAD_PACKET = 8196,
    DRIVER_SIG_INTEGRITY = 8197, DRIVER_SEND_RESPONSE = 8448;


    // Специфические коды событий и исключений к каким-либо модулям
    public static final int DRIVER = 4128;
    /**
     * Module ids run 0x1020..0x1026, with STATE_MACHINE at 0x1025. DataOutput sends DATA_OUTPUT as
     * arg1.
     */
    public static final int AUDIO_INPUT = 4129;
    public static final int AUDIO_OUTPUT = 4130;
    public static final int DATA_INPUT = 4131;
    public static final int DATA_OUTPUT = 4132;
    public static final int DRIVER_LOGIC = 4134;

    // Тайм-аут для принятия ответа от команды
    public static final int DRIVER_TIMEOUT = 176;
    public static final int DRIVER_TIMEOUT_UNKNOWN_DEVICE = 177;
    public static final int DRIVER_TIMEOUT_CONNECTION_ERROR = 178;
    public static final int DRIVER_TIMEOUT_MEASURE_ERROR = 179;
    public static final int DRIVER_TIMEOUT_CHECKSTRIP_ERROR = 180;

    public static final int DRIVER_ERROR_NACK = 161;
    public static final int DRIVER_ERROR_FSK = 162;
    public static final int DRIVER_ERROR_NO_AUDIO = 163;

    // Действие
    public static final int DRIVER_SEND_CONNECT = 0x2101; // Послать пакет подключения
    public static final int DRIVER_SEND_ACK = 0x2102; // Послать разрешение приёма
    public static final int DRIVER_SEND_NACK = 0x2103; // Послать неподтверждение приёма
    public static final int DRIVER_DISCONNECT = 0x2104; // Разорвать соединение
    public static final int DRIVER_START_OUTPUT = 0x2105; // Начать вывод данных
    // генератор
    public static final int DRIVER_AUDIO_CONNECT = 0x2102;
    /**
     * These reuse action values: AUDIO_CONNECT equals SEND_ACK and AUDIO_DISCONNECT equals
     * SEND_CONNECT, so a pair cannot both be case labels in one switch.
     */
    public static final int DRIVER_AUDIO_DISCONNECT = 0x2101;

    /**
     * Equal to DRIVER_DISCONNECT and DRIVER_START_OUTPUT respectively.
     */
    public static final int DRIVER_AUDIO_ERROR = 0x2104;
    public static final int DRIVER_AUDIO_RECEIVE = 0x2105;
    public static final int DRIVER_AUDIO_RESTART = 0x2106;

    public static final int DRIVER_EXCEPTION = 0x3300;


}
