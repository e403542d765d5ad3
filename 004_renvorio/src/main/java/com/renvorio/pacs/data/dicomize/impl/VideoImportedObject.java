/*
 * Attaches video bytes as pixel data fragments of at most 10 MB when the dataset is converted. The
 * constructor records the length and either the backing file or, when there is no file, the import
 * object itself. toAttribute computes fragment offsets and lengths. It then uses BulkData on the
 * file URI or InputStreamBulkData reading from the import object.
 */
package com.renvorio.pacs.data.dicomize.impl;

import com.renvorio.pacs.data.dicomize.IImportObject;

import java.io.File;
import java.util.Arrays;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.BulkData;
import org.dcm4che3.data.Fragments;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.VR;
import org.dcm4che3.data.Value;

public class VideoImportedObject extends DefaultImportedObject {

  private static final int CHUNK_SIZE = 10 * (1024*1024);// 10 MB
  private File videoFile = null;
  private IImportObject importObject = null;
  private long length;
  
  public VideoImportedObject(Attributes dataset, IImportObject file) {
    super(dataset);
    this.videoFile = file.getFile();
    this.length = file.getLength();        
    
    if ( videoFile == null ) {
      importObject = file;  
      
    }    
  }
  
  @Override
  public Attributes toAttribute() {     
    Attributes toAttribute = super.toAttribute();
    
    // For a 25 MB video, chunks is 3 and filled is 2, so fragments start at 0, 10 MB and 20 MB and
    // the last is 5 MB. A zero length yields only the offset table.
    int chunks = (int)Math.ceil(length/(double)CHUNK_SIZE);    
    int filled = (int)Math.floor(length/(double)CHUNK_SIZE);    
    // Slot 0 holds the empty offset table, so data fragment s sits at index s+1.
    long[] startPointers = new long[chunks+1];
    int[] lengthPointers = new int[chunks+1];
    Arrays.fill(lengthPointers, CHUNK_SIZE);    
    long p=0; 
    // first fragment is the empty basic offset table
    startPointers[0] = 0;
    lengthPointers[0] = 0;
    for( int s = 0; s < chunks; s++) {            
      startPointers[s+1] = p;      
      p += CHUNK_SIZE;
    }
    
    // Only a partial final chunk needs trimming. An exact multiple of CHUNK_SIZE keeps every
    // length at the filled default.
    if ( filled != chunks ) {
      lengthPointers[chunks] = (int) (length - ((long) filled * CHUNK_SIZE));
    }
    
    
    if ( videoFile == null ) {
      Fragments pixelData = new Fragments(null, Tag.PixelData, VR.OB, false, lengthPointers.length);                  
      for ( int s = 0; s < lengthPointers.length; s++) {
        // A zero-length entry, which is the offset table, becomes Value.NULL instead of a
        // stream-backed read.
        Value value = lengthPointers[s] == 0 ?  Value.NULL : new InputStreamBulkData(importObject, startPointers[s], lengthPointers[s]);
        pixelData.add(value);
      }      
      toAttribute.setValue(Tag.PixelData, VR.OB, pixelData);
    } else {                     
      // The file URI plus the offset and length arrays let the bulk data read each fragment by
      // position in the file.
      BulkData bulk = new BulkData( videoFile.toURI().toString(), startPointers, lengthPointers, false);                                    
      toAttribute.setValue(Tag.PixelData, VR.OB, bulk.toFragments(null, Tag.PixelData, VR.OB));      
    }
    
    
    return toAttribute;
  }
  
}
