/*
 * Builds a class-wide set of allowed device code strings once, when the class is loaded. Four
 * single LG codes and five arrays of Samsung codes, grouped by the model named in each constant,
 * are copied into a HashSet by the static initializer. Membership in the set is by exact,
 * case-sensitive string equality.
 */
package com.cynevia.darioandroid.user.androidPhoneLock;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

class AllowedDeviceFromList {


    /**
     * Mutable and static: every use shares this one set, which the static block fills before any
     * other code of the class can read it.
     */
    private static Set<String> listOfAllowedDevice = new HashSet<>();

    /**
     * Single-code models are added one by one; the Samsung models below carry many variant codes
     * each and are added as whole arrays.
     */
    private static final String LGG6 = "lucye";
    private static final String LGG5 = "h1";
    private static final String LGG4 = "p1";
    private static final String LGG3 = "g3";


    /**
     * Each array lists variant codes of one model; the trailing empty entry after the last comma
     * adds no element.
     */
    private static final String[] GALAXY_S5 = {
            "SC-04F",
            "SCL23",
            "k3g",
            "klte",
            "klteMetroPCS",
            "klteacg",
            "klteaio",
            "klteatt",
            "kltecan",
            "klteduoszn",
            "kltektt",
            "kltelgt",
            "kltelra",
            "klteskt",
            "kltespr",
            "kltetfnvzw",
            "kltetmo",
            "klteusc",
            "kltevzw",
            "kwifi",
            "lentisltektt",
            "lentisltelgt",
            "lentislteskt",

    };

    private static final String[] GALAXY_S6 = {
            "SC-05G",
            "zeroflte",
            "zeroflteacg",
            "zeroflteaio",
            "zeroflteatt",
            "zerofltebmc",
            "zerofltechn",
            "zerofltectc",
            "zerofltektt",
            "zerofltelgt",
            "zerofltelra",
            "zerofltemtr",
            "zeroflteskt",
            "zerofltespr",
            "zerofltetfnvzw",
            "zerofltetmo",
            "zeroflteusc",
            "zerofltevzw",
    };


    private static final String[] GALAXY_S7 = {
            "herolte",
            "heroltebmc",
            "heroltektt",
            "heroltelgt",
            "herolteskt",
            "heroqlteacg",
            "heroqlteaio",
            "heroqlteatt",
            "heroqltecctvzw",
            "heroqltechn",
            "heroqltelra",
            "heroqltemtr",
            "heroqltespr",
            "heroqltetfnvzw",
            "heroqltetmo",
            "heroqlteue",
            "heroqlteusc",
            "heroqltevzw",

    };

    private static final String[] GALAXY_NOTE4 = {
            "tre3caltektt",
            "tre3caltelgt",
            "tre3calteskt",
            "tre3g",
            "trelte",
            "treltektt",
            "treltelgt",
            "trelteskt",
            "trhplte",
            "trlte",
            "trlteatt",
            "trltecan",
            "trltechn",
            "trltechnzh",
            "trltespr",
            "trltetmo",
            "trlteusc",
            "trltevzw",
    };

    private static final String[] GALAXY_NOTE5 = {
            "noblelte",
            "noblelteacg",
            "noblelteatt",
            "nobleltebmc",
            "nobleltechn",
            "nobleltecmcc",
            "nobleltehk",
            "nobleltektt",
            "nobleltelgt",
            "nobleltelra",
            "heroqltelra",
            "noblelteskt",
            "nobleltespr",
            "nobleltetmo",
            "noblelteusc",
            "nobleltevzw",

    };


    static {
        // Runs once per class load; the HashSet keeps one copy of any code that appears under more
        // than one constant.
        listOfAllowedDevice.add(LGG6);
        listOfAllowedDevice.add(LGG5);
        listOfAllowedDevice.add(LGG4);
        listOfAllowedDevice.add(LGG3);

        // Arrays.asList wraps each array so addAll can copy every element into the set.
        listOfAllowedDevice.addAll(Arrays.asList(GALAXY_S5));
        listOfAllowedDevice.addAll(Arrays.asList(GALAXY_S6));
        listOfAllowedDevice.addAll(Arrays.asList(GALAXY_S7));
        listOfAllowedDevice.addAll(Arrays.asList(GALAXY_NOTE4));
        listOfAllowedDevice.addAll(Arrays.asList(GALAXY_NOTE5));
    }

}
