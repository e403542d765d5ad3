/*
 * Snapshot of the product information shown in the About dialog. The constructor gathers the name,
 * version, device identifier, icons, release dates and the list of installed OSGi bundles, and the
 * getters return these cached values. getLicenseInformation is the exception and queries the
 * license manager on every call. LicenseMapFactory consumes the bundle list.
 */
package com.renvorio.pacs.listtext.lta.base.about;

import com.renvorio.pacs.base.lic.ILicense;
import com.renvorio.pacs.base.lic.LicenseManagerFactory;
import com.renvorio.pacs.base.swing.icon.PIcon;
import com.renvorio.pacs.base.swing.icon.PIconFactory;
import com.renvorio.pacs.base.util.Product;
import com.renvorio.pacs.listtext.lta.base.Messages;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.service.resolver.BundleDescription;

public class AboutModel {

    private String productTitle = null;

    private String productVersion = null;

    private final String deviceIdentifier;

    private List<BundleDescription> bundles = null;

    private final PIcon vendorImage;

    private final PIcon ceImage;

    private Date lastReleaseDate = null;

    private Date firstReleaseDate = null;

    public AboutModel() {
        productTitle = Product.getProductName();
        productVersion = Product.getLongVersionString();
        deviceIdentifier = Product.getUDI();
        vendorImage = getVendorImageImpl();
        ceImage = getCeImageImpl();
        firstReleaseDate = Product.getFirstReleaseDate();
        lastReleaseDate = Product.getLastReleaseDate();

        bundles = createBundleList();
    }

    private PIcon getCeImageImpl() {
        // The badge is loaded only for released builds that are medical devices, so callers must
        // handle a null icon.
        if (Product.isReleasedVersion() && Product.isMedicalDevice()) {
            // Rendered at a fixed size of 40.
            PIconFactory iconFactory = PIconFactory.createFixedSizeIconFactory(false, new int[] {40});
            return  iconFactory.loadIcon(getClass(), "CE_0413.svg");
        } else {
            return null;
        }
    }

    private PIcon getVendorImageImpl() {
        // Rendered at a fixed size of 65.
        PIconFactory iconFactory = PIconFactory.createFixedSizeIconFactory(false, new int[] {65});
        return  iconFactory.loadIcon(getClass(), "DH_Logo_Company_white.png"); //$NON-NLS-1$
    }

    public PIcon getCEImage() {
        return ceImage;
    }

    public PIcon getVendorImage() {
        return vendorImage;
    }

    public String getProductTitle() {
        return productTitle;
    }

    public List<BundleDescription> getInstalledBundles() {
        return bundles;
    }

    public String getProductVersion() {
        return productVersion;
    }

    public String getDeviceIdentifier() {
        return deviceIdentifier;
    }

    public Date getProductFirstReleaseDate() {
        return firstReleaseDate;
    }

    public Date getProductLastReleaseDate() {
        return lastReleaseDate;
    }

    public String getLicenseInformation() {
        // The CD viewer shows no license block, so null is returned.
        if (Product.isCDViewer()) {
            return null;
        }

        ILicense lic = LicenseManagerFactory.getInstance().getLicense(ILicense.MAIN_PRODUCT_LICENSE_ID);
        // With no main product license, a localized "Unlicensed" text is returned instead.
        if (lic == null) {
            return Messages.getString("Unlicensed"); //$NON-NLS-1$
        }
        // Builds three lines (customer name, location and country), each break preceded by a
        // space.
        String result = lic.getLicenseCustomer().getName() + " \n" + lic.getLicenseCustomer().getLocation() + " \n"
                + lic.getLicenseCustomer().getCountry();

        return result;
    }

    private List<BundleDescription> createBundleList() {
        BundleDescription[] bundleDescriptions =
            Platform.getPlatformAdmin().getState().getBundles();
        // A null platform result becomes an empty list, so callers can iterate without a null
        // check.
        if (bundleDescriptions == null) {
            return new ArrayList<BundleDescription>(0);
        }

        // The list is fixed-size and backed by the array, so add and remove throw.
        return Arrays.asList(bundleDescriptions);
    }
}
