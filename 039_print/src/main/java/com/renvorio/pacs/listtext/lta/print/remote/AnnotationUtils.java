/*
 * Expands label templates in which dollar-delimited tokens stand for the current date, the current
 * time or a DICOM attribute keyword looked up in a dataset. The static evaluate does the work, and
 * EvaluationAdapter exposes it through the IDicomEvaluation interface; getEvaluator hands out one
 * shared adapter instance.
 */
package com.renvorio.pacs.listtext.lta.print.remote;

import com.renvorio.pacs.base.util.DateTimeUtils;
import com.renvorio.pacs.base.util.DicomUtils;
import com.renvorio.pacs.listtext.print.mapper.IDicomEvaluation;
import com.renvorio.pacs.logging.ALogger;

import java.util.Date;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.ElementDictionary;

public class AnnotationUtils {
    static private final ALogger log = ALogger.getLogger(AnnotationUtils.class);
    private static IDicomEvaluation evaluator = new EvaluationAdapter(); 
    static public class EvaluationAdapter implements IDicomEvaluation {
        public String evaluate(String text, Attributes dataset) {
            return AnnotationUtils.evaluate(text, dataset);
        }
    }
    static public IDicomEvaluation getEvaluator() {
        return evaluator;
    }
    public static String evaluate(String text, Attributes dataset) {
        // Splitting on the dollar sign puts plain text at even indices and tokens at odd ones:
        // "Film $date$ of $PatientName$" gives [Film , date,  of , PatientName], so indices 1 and
        // 3 are replaced.
        String[] parts = text.split("\\$");
        for (int i = 1; i < parts.length; i +=2) {
            try {
                if (parts[i].equalsIgnoreCase("date")) {
                    parts[i] = DateTimeUtils.date2String(new Date());
                } else if (parts[i].equalsIgnoreCase("time")) {
                    parts[i] = DateTimeUtils.time2String(new Date());
                } else {
                    int tag = ElementDictionary.tagForKeyword(parts[i], null);
                    parts[i] = DicomUtils.getString(dataset, tag);
                }
            } catch (RuntimeException e) {
                // On a RuntimeException the token keeps its keyword text without its dollar signs,
                // and evaluation goes on with the next token.
                log.warn("Could not evaluate tag:" + parts[i], e);
            }
        }
        StringBuilder buf = new StringBuilder();
        for (String el : parts) {
            buf.append(el);
        }
        return buf.toString();
    }

}
