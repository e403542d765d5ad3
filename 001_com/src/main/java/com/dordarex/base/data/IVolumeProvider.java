package com.dordarex.base.data;

/**
 * Gives access to voxel data as one flat short array.
 */
public interface IVolumeProvider {

    /**
     * @return null if no volume data is available
     */
    public short[] getVolumeData();

    /**
     * Releases the array returned by getVolumeData; a caller should not keep using that array
     * afterwards.
     */
    public void releaseVolumeData();

}
