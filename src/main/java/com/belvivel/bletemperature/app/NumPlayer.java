/*
 * Speaks a temperature string aloud by splitting it into integer and fractional parts and issuing
 * a timed series of numbered sound clips through BleTemperatureApi's playSound. play updates the
 * sound player's serial number, interrupts any running PlayThread and starts a new one. That
 * thread captures the serial number and runs playNum off the caller's thread. playNum chooses
 * clips for the hundreds, tens, units, a separator, the fraction and a closing clip. It calls
 * speaktem11_19 for 10–19 and speaktem2 for single digits and ten, with Thread.sleep between calls
 * to space them. The clip numbers and gaps depend on whether the system language read at
 * construction is "zh".
 */
package com.belvivel.bletemperature.app;

import android.content.Context;
import android.util.Log;
import android.util.SparseIntArray;

import com.belvivel.bletemperature.ble.BleTemperatureApi;

import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NumPlayer {

    private ExecutorService executor = Executors.newSingleThreadExecutor();

    private Context context;

    private SparseIntArray musicId = new SparseIntArray();

    public NumPlayer(Context context) {
        this.context = context;
        // The language is read only once, here, so this instance does not see later locale
        // changes; every branch below compares it with "zh".
        locale = context.getResources().getConfiguration().locale;
        language = locale.getLanguage();
    }

    Locale locale = null;

    String language = null;

    /**
     * updateSerialNo must run before the PlayThread constructor calls getSerialNo, so the new
     * thread carries the updated number. Interrupting the previous thread makes an interrupted
     * Thread.sleep in its playNum body throw, and playNum's catch then ends that sequence early.
     * The field is then replaced, so only the newest thread is tracked.
     */
    public void play(String tem) {
        BleTemperatureApi.getInstance().getSoundPlayer().updateSerialNo();
        try {
            if (thread != null) {
                thread.interrupt();
            }
            thread = new PlayThread(tem);
            thread.start();
        } catch (Exception e) {
            Log.e("hello", "exit thread");
            e.printStackTrace();
        }
    }


    //----------------------------------线程播放声音----------------------------------
    PlayThread thread;//线程播放

    /**
     * The serial number is read in the constructor, on the thread that called play, right after
     * updateSerialNo; run passes it unchanged to every playSound call of this sequence.
     */
    private class PlayThread extends Thread {//播放声音调用此函数
        String num;
        int sn;

        public PlayThread(String s) {
            num = s;
            sn = BleTemperatureApi.getInstance().getSoundPlayer().getSerialNo();
            Log.d("hello", "PlayThread:" + sn);
        }

        @Override
        public void run() {
            super.run();
            playNum(sn, num);
        }
    }

    /**
     * Expects "integer<sep>fraction" with ',' or '.' as the separator. A parse failure, a missing
     * fraction part or an interruption lands in the catch and stops the remaining clips. Worked
     * Chinese example, "37.5": 37 takes the 30s branch and plays 13, waits 650 ms, and the units
     * digit 7 plays 10 via speaktem2. After 300 ms the fraction 5 plays 14, then 350 ms, 8, 250
     * ms, and finally 15.
     */
    public void playNum(int serialNumber, String tem) {
        try {
            Log.d("hello", "play---" + tem);
            String[] tempArray;
            // The comma is checked first, so "36,5" and "36.5" both split into "36" and "5";
            // splitting on a dot needs the escaped regex "\\.".
            if (tem.contains(",")) {
                tempArray = tem.split(",");
            } else {
                tempArray = tem.split("\\.");
            }
            int tem1 = Integer.valueOf(tempArray[0]); //整数部分
            // The fraction is parsed as a whole integer, so "36.5" gives 5 and "36.25" gives 25,
            // and speaktem2 plays nothing for values above 10.
            int tem2 = Integer.valueOf(tempArray[1]); //小数部分
            char tem3;
            // Above 100, one leading clip is played. In Chinese that clip depends on whether the
            // value is 101–109, 110–119, or 120 and up. The string after its first character is
            // then spoken by recursion, e.g. "105.3" becomes "05.3", which parses to 5.
            if ((tem1 > 100)) {
                if (language.equals("zh")) {
                    if (tem1 < 110) {
                        BleTemperatureApi.getInstance().playSound(serialNumber, 65);
                        Thread.sleep(600);
                    } else {
                        BleTemperatureApi.getInstance().playSound(serialNumber, 64);
                        if (tem1 < 120) {
                            Thread.sleep(400);
                            BleTemperatureApi.getInstance().playSound(serialNumber, 4);
                            Thread.sleep(200);
                        } else {
                            Thread.sleep(600);
                        }
                    }
                } else {
                    BleTemperatureApi.getInstance().playSound(serialNumber, 62);
                    Thread.sleep(600);
                }
                playNum(serialNumber, tem.substring(1));
                return;
            }
            // Exactly 100 plays one clip here; from 20 to 99 the chain picks one clip per decade,
            // and the units digit is added further down.
            if (tem1 == 100) {
                if (language.equals("zh")) {
                    BleTemperatureApi.getInstance().playSound(serialNumber, 64);
                } else {
                    BleTemperatureApi.getInstance().playSound(serialNumber, 62);
                }
            } else if ((tem1 >= 90)) {
                if (language.equals("zh")) {
                    BleTemperatureApi.getInstance().playSound(serialNumber, 63);
                } else {
                    BleTemperatureApi.getInstance().playSound(serialNumber, 61);
                    Thread.sleep(100);
                }
            } else if ((tem1 >= 80)) {
                if (language.equals("zh")) {
                    BleTemperatureApi.getInstance().playSound(serialNumber, 56);
                } else {
                    BleTemperatureApi.getInstance().playSound(serialNumber, 60);
                }
            } else if ((tem1 >= 70)) {
                if (language.equals("zh")) {
                    BleTemperatureApi.getInstance().playSound(serialNumber, 55);
                } else {
                    BleTemperatureApi.getInstance().playSound(serialNumber, 59);
                    Thread.sleep(100);
                }
            } else if ((tem1 >= 60)) {
                if (language.equals("zh")) {
                    BleTemperatureApi.getInstance().playSound(serialNumber, 54);
                } else {
                    BleTemperatureApi.getInstance().playSound(serialNumber, 58);
                }
            } else if ((tem1 >= 50)) {
                if (language.equals("zh")) {
                    BleTemperatureApi.getInstance().playSound(serialNumber, 53);
                } else {
                    BleTemperatureApi.getInstance().playSound(serialNumber, 57);
                }
            } else if (tem1 >= 40) {
                if (language.equals("zh")) {
                    BleTemperatureApi.getInstance().playSound(serialNumber, 16);
                } else {
                    BleTemperatureApi.getInstance().playSound(serialNumber, 31);
                }
            } else if ((tem1 >= 30)) {
                if (language.equals("zh")) {
                    BleTemperatureApi.getInstance().playSound(serialNumber, 13);
                } else {
                    BleTemperatureApi.getInstance().playSound(serialNumber, 28);
                }
            } else if ((tem1 >= 20)) {
                if (language.equals("zh")) {
                    BleTemperatureApi.getInstance().playSound(serialNumber, 17);
                } else {
                    BleTemperatureApi.getInstance().playSound(serialNumber, 32);
                }
            } else if ((tem1 >= 10)) {
                // Each of 10–19 has its own clip, so no units digit follows; the units step below
                // only runs above 20.
                speaktem11_19(serialNumber, tem1);
                Thread.sleep(200);
            } else if ((tem1 >= 0)) {
                // 0–9 are spoken as one digit; a negative integer part matches no branch and goes
                // straight on to the fraction.
                speaktem2(serialNumber, tem1);
            }


            // For 21–99 that are not multiples of ten, charAt(1) is the units digit, e.g. 47 gives
            // '7'. 100 is in the list, so its second character is never read, and multiples of ten
            // only wait 500 ms.
            if (tem1 > 20) {
                if (tem1 == 10 || tem1 == 20 || tem1 == 30 || tem1 == 40 || tem1 == 50 || tem1 == 60 || tem1 == 70 || tem1 == 80 || tem1 == 90 || tem1 == 100) {
                    Thread.sleep(500);
                } else {
                    tem3 = String.valueOf(tem1).charAt(1);
                    if (language.equals("zh")) {
                        Thread.sleep(650);
                    } else {
                        Thread.sleep(400);
                    }
                    speaktem2(serialNumber, Integer.parseInt(String.valueOf(tem3)));
                }
            }
            // This pause comes before the fraction or the closing clip; outside Chinese, 30 waits
            // only 100 ms instead of 380.
            if (language.equals("zh")) {
                Thread.sleep(300);
            } else {
                if (tem1 == 30) {
                    Thread.sleep(100);
                } else {
                    Thread.sleep(380);
                }
            }

            // A zero fraction skips both the separator clip and the digit, so "37.0" ends directly
            // with the closing clip.
            if (tem2 != 0) {
                if (language.equals("zh")) {
                    BleTemperatureApi.getInstance().playSound(serialNumber, 14);
                } else {
                    BleTemperatureApi.getInstance().playSound(serialNumber, 29);
                }
                if (language.equals("zh")) {
                    Thread.sleep(350);
                } else {
                    Thread.sleep(260);
                }
                speaktem2(serialNumber, tem2);
                if (language.equals("zh")) {
                    Thread.sleep(250);
                } else {
                    Thread.sleep(400);
                }
            }
            // The closing clip is reached on every path that did not throw, with or without a
            // fraction.
            if (language.equals("zh")) {
                BleTemperatureApi.getInstance().playSound(serialNumber, 15);
            } else {
                BleTemperatureApi.getInstance().playSound(serialNumber, 30);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps 0–9 to consecutive clips (digit + 3 in Chinese, digit + 18 otherwise) and 10 to 33 or
     * 34; any other value plays nothing. Outside Chinese it waits 100 ms first and adds extra
     * waits after 6 and 7. These sleeps catch the interruption locally, so an interrupt arriving
     * here does not by itself end playNum.
     */
    private void speaktem2(int serialNumber, int tem2) {  // 注意传值的范围
        if (language.equals("zh")) {  // 判断系统语言
            switch (tem2) {
                case 0:
                    BleTemperatureApi.getInstance().playSound(serialNumber, 3);
                    break;
                case 1:
                    BleTemperatureApi.getInstance().playSound(serialNumber, 4);
                    break;
                case 2:
                    BleTemperatureApi.getInstance().playSound(serialNumber, 5);
                    break;
                case 3:
                    BleTemperatureApi.getInstance().playSound(serialNumber, 6);
                    break;
                case 4:
                    BleTemperatureApi.getInstance().playSound(serialNumber, 7);
                    break;
                case 5:
                    BleTemperatureApi.getInstance().playSound(serialNumber, 8);
                    break;
                case 6:
                    BleTemperatureApi.getInstance().playSound(serialNumber, 9);
                    break;
                case 7:
                    BleTemperatureApi.getInstance().playSound(serialNumber, 10);
                    break;
                case 8:
                    BleTemperatureApi.getInstance().playSound(serialNumber, 11);
                    break;
                case 9:
                    BleTemperatureApi.getInstance().playSound(serialNumber, 12);
                    break;
                case 10:
                    BleTemperatureApi.getInstance().playSound(serialNumber, 33);
                    break;
            }
        } else {
            try {
                Thread.sleep(100);
            } catch (Exception e) {
                e.printStackTrace();
            }
            switch (tem2) {
                case 0:
                    BleTemperatureApi.getInstance().playSound(serialNumber, 18);
                    break;
                case 1:
                    BleTemperatureApi.getInstance().playSound(serialNumber, 19);
                    break;
                case 2:
                    BleTemperatureApi.getInstance().playSound(serialNumber, 20);
                    break;
                case 3:
                    BleTemperatureApi.getInstance().playSound(serialNumber, 21);
                    break;
                case 4:
                    BleTemperatureApi.getInstance().playSound(serialNumber, 22);
                    break;
                case 5:
                    BleTemperatureApi.getInstance().playSound(serialNumber, 23);
                    break;
                case 6:
                    BleTemperatureApi.getInstance().playSound(serialNumber, 24);
                    try {
                        Thread.sleep(300);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 7:
                    BleTemperatureApi.getInstance().playSound(serialNumber, 25);
                    try {
                        Thread.sleep(100);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 8:
                    BleTemperatureApi.getInstance().playSound(serialNumber, 26);
                    break;
                case 9:
                    BleTemperatureApi.getInstance().playSound(serialNumber, 27);
                    break;
                case 10:
                    BleTemperatureApi.getInstance().playSound(serialNumber, 34);
                    break;
            }
        }
    }

    /**
     * Handles only 10–19. 11–19 map to consecutive clips, 35–43 in Chinese and 44–52 otherwise,
     * while 10 reuses the clip speaktem2 plays for 10. Outside Chinese every call ends with a 200
     * ms wait, plus 200 ms more after 16 and 17, on top of the 200 ms playNum adds.
     */
    private void speaktem11_19(int serialNumber, int tem) {
        if (language.equals("zh")) {  // 判断系统语言
            switch (tem) {
                case 10:
                    BleTemperatureApi.getInstance().playSound(serialNumber, 33);
                    break;
                case 11:
                    BleTemperatureApi.getInstance().playSound(serialNumber, 35);
                    break;
                case 12:
                    BleTemperatureApi.getInstance().playSound(serialNumber, 36);
                    break;
                case 13:
                    BleTemperatureApi.getInstance().playSound(serialNumber, 37);
                    break;
                case 14:
                    BleTemperatureApi.getInstance().playSound(serialNumber, 38);
                    break;
                case 15:
                    BleTemperatureApi.getInstance().playSound(serialNumber, 39);
                    break;
                case 16:
                    BleTemperatureApi.getInstance().playSound(serialNumber, 40);
                    break;
                case 17:
                    BleTemperatureApi.getInstance().playSound(serialNumber, 41);
                    break;
                case 18:
                    BleTemperatureApi.getInstance().playSound(serialNumber, 42);
                    break;
                case 19:
                    BleTemperatureApi.getInstance().playSound(serialNumber, 43);
                    break;
            }
        } else {
            switch (tem) {
                case 10:
                    BleTemperatureApi.getInstance().playSound(serialNumber, 34);
                    break;
                case 11:
                    BleTemperatureApi.getInstance().playSound(serialNumber, 44);
                    break;
                case 12:
                    BleTemperatureApi.getInstance().playSound(serialNumber, 45);
                    break;
                case 13:
                    BleTemperatureApi.getInstance().playSound(serialNumber, 46);
                    break;
                case 14:
                    BleTemperatureApi.getInstance().playSound(serialNumber, 47);
                    break;
                case 15:
                    BleTemperatureApi.getInstance().playSound(serialNumber, 48);
                    break;
                case 16:
                    BleTemperatureApi.getInstance().playSound(serialNumber, 49);
                    try {
                        Thread.sleep(200);
                    } catch (Exception e) {
                    }
                    break;
                case 17:
                    BleTemperatureApi.getInstance().playSound(serialNumber, 50);
                    try {
                        Thread.sleep(200);
                    } catch (Exception e) {
                    }
                    break;
                case 18:
                    BleTemperatureApi.getInstance().playSound(serialNumber, 51);
                    break;
                case 19:
                    BleTemperatureApi.getInstance().playSound(serialNumber, 52);
                    break;
            }
            try {
                Thread.sleep(200);
            } catch (Exception e) {
            }
        }
    }

}
