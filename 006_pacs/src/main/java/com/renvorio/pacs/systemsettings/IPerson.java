/*
 * Read-only view of a person's identity and name parts. It also gives the preferred order for
 * combining maiden, family, middle and first names, chosen separately for when a middle name is
 * present and when it is absent.
 */
package com.renvorio.pacs.systemsettings;

import java.util.Date;

public interface IPerson {

    /**
     * Each constant spells out the order of the name parts it stands for.
     */
    public enum eMiddleNameAndMaidenNamePresentFormatOptions {
        eMaidenNameMiddleNameFirstName, eFamilyNameMaidenNameMiddleNameFirstName, eMaidenNameFamilyNameMiddleNameFirstName,
    }

    public enum eNoMiddleNameAndMaidenNamePresentFormatOptions {
        eMaidenNameFirstName, eFamilyNameMaidenNameFirstName, eMaidenNameFamilyNameFirstName,
    }

    public Object id();

    public Date birthDate();

    public String gender();

    public String firstName();

    public String middleName();

    public String familyName();

    public String prefix();

    public String suffix();

    public String idiographicName();

    public String phoneticName();


    public String maidenName();

    public String title();

    public  eMiddleNameAndMaidenNamePresentFormatOptions  middleNameMaidenNamePresentFormatOptions();

    public eNoMiddleNameAndMaidenNamePresentFormatOptions noMiddleNameMaidenNamePresentFormatOptions();

}
