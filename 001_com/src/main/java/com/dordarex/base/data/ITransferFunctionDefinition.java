/*
 * Combines a LUT container with an instance reference, adding no methods of its own.
 */
package com.dordarex.base.data;

import com.renvorio.pacs.listtext.dicomobject.interfaces.IInstanceRef;
import com.renvorio.pacs.listtext.dicomobject.presentation.ILUTContainer;

public interface ITransferFunctionDefinition extends ILUTContainer, IInstanceRef {

}
