/*
 * Holds an indirect PDF object reference as object and generation numbers, matching two references
 * only when both numbers agree.
 */
package com.garleno.sharedlibrary.pdf;

class PdfObjectReference {
   public int objectNumber;
	public int generationNumber;

	PdfObjectReference(int objectNumber, int generationNumber) {
		this.objectNumber = objectNumber;
		this.generationNumber = generationNumber;
	}

	public boolean equals(PdfObjectReference other) {
       if(other == null) {
          return false;
       }
		return this.objectNumber == other.objectNumber && this.generationNumber == other.generationNumber;
	}

	/**
	 * Object 12, generation 0 prints as "12 0 R".
	 */
	public String toString() {
		return this.objectNumber + " " + this.generationNumber + " R";
	}
}
