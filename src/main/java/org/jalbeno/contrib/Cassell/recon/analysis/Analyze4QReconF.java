/*
 * Extends the four-jet text-file analysis with two kinematic fit results per event and plots
 * fitted dijet masses and chi-squared beside the generated and reconstructed quantities. The
 * constructor opens the Scanner and runs analyze immediately. Each event is 77 numbers: the same
 * 43 as in Analyze4QRecon, then 17 values for each fit. Unlike Analyze4QRecon, every plot for an
 * event is filled only when both the generated and reconstructed first dijet masses are positive,
 * and each fit is then plotted unless one of its 17 values is NaN.
 */
package org.jalbeno.contrib.Cassell.recon.analysis;

import hep.physics.vec.BasicHep3Vector;
import hep.physics.vec.Hep3Vector;
import hep.physics.vec.VecOp;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.NoSuchElementException;
import java.util.Scanner;

import org.jalbeno.util.Driver;
import org.jalbeno.util.aida.AIDA;

public class Analyze4QReconF extends Driver
{
    /** Instance of AIDA that we'll use for fills */
    private AIDA aida = AIDA.defaultInstance();
    
    /**
     * Entry limit for every cloud.
     */
    int mx=10000000;

    /**
     * Shared between the constructor and analyze, which closes it at the end.
     */
    Scanner inf;
    
    String pre;
    
    /**
     * Type labels indexed by the truncated event type; values outside 0 to 2 throw
     * ArrayIndexOutOfBoundsException when plotting.
     */
    String[] etype={"nonres","ZZ","WW"};


    public Analyze4QReconF(String inname)
    {
        File file = new File(inname);
        try {
            inf = new Scanner(new FileInputStream(file));
        }
        catch(IOException x) {
            // A missing file makes construction fail with an unchecked exception before any
            // reading.
            throw new UncheckedIOException(x);
        }
        analyze();
       
    }

    
    protected void analyze()
    {
        boolean done=false; // loop over all events
        
        while(true) {
        
            double[] pval = new double[16];
            double[] rval = new double[16];
            // Each fit block holds four jets of four values followed by the fit chi-squared at
            // index 16.
            double[] fval = new double[17];
            double[] fpval = new double[17];
            
            double[] pvar = new double[6];
            double[] rvar = new double[5];
        
            // loop over all mc values
            
            for(int i=0; i<pval.length; i++) {
                try {
                    pval[i] = inf.nextDouble();
                }
                catch(NoSuchElementException x) {
                    // Only running out of input among the first 16 values ends the run cleanly,
                    // dropping a partial event; running out later in the 77-number block is not
                    // caught.
                    if (inf.hasNext()) throw x; // a token that is not a number, not the end
                    done=true;
                    break;
                }
            }
            
            if(done) break;

            // loop over all mc variables
            
            for(int i=0; i<pvar.length; i++) {
                pvar[i] = inf.nextDouble();
            }
            
            // loop over all recon values
            
            for(int i=0; i<rval.length; i++) {
                rval[i] = inf.nextDouble();
            }
            
            // loop over all recon variables
            
            for(int i=0; i<rvar.length; i++) {
                rvar[i] = inf.nextDouble();
            }
            
            // 4C fit jet values
            for(int i=0; i<fval.length; i++) {
                fval[i] = inf.nextDouble();
            }
            
            // P4Vec fit jet values
            for(int i=0; i<fpval.length; i++) {
                fpval[i] = inf.nextDouble();
            }
            
            double Gdj12ct=0,Rdj12ct=0;
            
            // Events failing this test are still consumed from the input but fill nothing, not
            // even the No cut/ folder.
            if((pvar[4]>0) && (rvar[3]>0)) {
                
                // Momentum sums use components 0-2 and 4-6 for the first dijet and 8-10 and 12-14
                // for the second; indices 3, 7, 11 and 15 are left out.
                Hep3Vector GP1 = new BasicHep3Vector(pval[0]+pval[4],pval[1]+pval[5],pval[2]+pval[6]);
                
                Hep3Vector GP2 = new BasicHep3Vector(pval[8]+pval[12],pval[9]+pval[13],pval[10]+pval[14]);
                
                
                Hep3Vector RP1 = new BasicHep3Vector(rval[0]+rval[4],rval[1]+rval[5],rval[2]+rval[6]);
                
                Hep3Vector RP2 = new BasicHep3Vector(rval[8]+rval[12],rval[9]+rval[13],rval[10]+rval[14]);
                
                // The cosines are computed only inside this branch, so they are never plotted at
                // their 0 default.
                Gdj12ct=VecOp.dot(GP1,GP2)/GP1.magnitude()/GP2.magnitude();
                Rdj12ct=VecOp.dot(RP1,RP2)/RP1.magnitude()/RP2.magnitude();
            
                // No cut/ is always filled here; Rec evtEcut/ adds events whose reconstructed
                // energy lies strictly between 750 and 1100.
                plotVars("No cut/",pvar,rvar,Gdj12ct,Rdj12ct);
           
                // event selection
                if((rvar[0]>750.0) && (rvar[0]<1100.0)){
                    plotVars("Rec evtEcut/",pvar,rvar,Gdj12ct,Rdj12ct);
                }
                
                // test for fit nans
                boolean fitf=false;
                boolean fitfp=false;
                
                // A single NaN anywhere in a fit block, chi-squared included, skips all plots for
                // that fit; the two fits are checked independently.
                for(int i=0; i<fval.length;i++) {
                    if(Double.isNaN(fval[i])) {
                        fitf=true;
                        break;
                    }
                }
                
                for(int i=0; i<fpval.length;i++) {
                    if(Double.isNaN(fpval[i])) {
                        fitfp=true;
                        break;
                    }
                }
                
                // fitted jet momentum vectors
                if(!fitf) {
                    Hep3Vector FP1 = new BasicHep3Vector(fval[0]+fval[4],fval[1]+fval[5],fval[2]+fval[6]);
                    Hep3Vector FP2 = new BasicHep3Vector(fval[8]+fval[12],fval[9]+fval[13],fval[10]+fval[14]);

                    // Invariant mass from the energy sum and the momentum sum: energies 60 and 40
                    // with a combined momentum magnitude of 60 give sqrt(100*100-3600)=80, and a
                    // momentum larger than the energy gives NaN.
                    double M1=Math.sqrt((fval[3]+fval[7])*(fval[3]+fval[7])-FP1.magnitudeSquared());
                    double M2=Math.sqrt((fval[11]+fval[15])*(fval[11]+fval[15])-FP2.magnitudeSquared());

                    // The fit plots use the same energy window as the unfitted plots, under a Fit/
                    // subfolder.
                    plotFits("No cut/Fit/",fval,M1,M2,pvar[0]);
                    if((rvar[0]>750.0) && (rvar[0]<1100.0)){
                        plotFits("Rec evtEcut/Fit/",fval,M1,M2,pvar[0]);
                    }
                }
                
                if(!fitfp) {
                    Hep3Vector FpP1 = new BasicHep3Vector(fpval[0]+fpval[4],fpval[1]+fpval[5],fpval[2]+fpval[6]);
                    Hep3Vector FpP2 = new BasicHep3Vector(fpval[8]+fpval[12],fpval[9]+fpval[13],fpval[10]+fpval[14]);

                    double M1=Math.sqrt((fpval[3]+fpval[7])*(fpval[3]+fpval[7])-FpP1.magnitudeSquared());
                    double M2=Math.sqrt((fpval[11]+fpval[15])*(fpval[11]+fpval[15])-FpP2.magnitudeSquared());

                    // The second fit's plots go under Fitp/ with the same mass formula and window.
                    plotFits("No cut/Fitp/",fpval,M1,M2,pvar[0]);
                    if((rvar[0]>750.0) && (rvar[0]<1100.0)){
                        plotFits("Rec evtEcut/Fitp/",fpval,M1,M2,pvar[0]);
                    }
                }
                
                
            }
        }
        inf.close();
        
        return;
    }
    
    // plot fitted vars
    
    public void plotFits(String pre, double[] fval,double M1,double M2, double xtype) {
        
        // xtype is pvar[0], truncated to an index into etype.
        int type= (int)xtype;
        // Index of the last element, which holds the chi-squared for a 17-value fit block.
        int il=fval.length-1;
        
        // fitted dijet mass
        aida.cloud1D(pre+"All/dijet M",mx).fill(M1);
        // Both dijet masses share one cloud, so it gets two entries per plotted fit.
        aida.cloud1D(pre+"All/dijet M",mx).fill(M2);
        aida.cloud1D(pre+etype[type]+"/dijet M",mx).fill(M1);
        aida.cloud1D(pre+etype[type]+"/dijet M",mx).fill(M2);

        aida.cloud2D(pre+"All/dijet M2 vs M1",mx).fill(M1,M2);
        aida.cloud2D(pre+etype[type]+"/dijet M2 vs M1",mx).fill(M1, M2);
        
        // fitting chi squared
        aida.cloud1D(pre+"All/chisq",mx).fill(fval[il]);
        aida.cloud1D(pre+etype[type]+"/chisq",mx).fill(fval[il]);
                
    }
    
    
    
    /**
     * Same fills as the plotVars in Analyze4QRecon, under Gen/ and Rec/ subfolders of the given
     * prefix, each once for All and once for the event type.
     */
    public void plotVars(String pre, double[] pvar,double[] rvar,double gct12,double rct12) {
        
        int type= (int)pvar[0];
        
        // event mc energy
        aida.cloud1D(pre+"Gen/All/Event Energy",mx).fill(pvar[1]);
        aida.cloud1D(pre+"Gen/"+etype[type]+"/Event Energy",mx).fill(pvar[1]);
        
        // event rc energy
        aida.cloud1D(pre+"Rec/All/Event Energy",mx).fill(rvar[0]);
        aida.cloud1D(pre+"Rec/"+etype[type]+"/Event Energy",mx).fill(rvar[0]);
        
        // costheta of thrust axis
        aida.cloud1D(pre+"Gen/All/cos(thrust)",mx).fill(pvar[3]);
        aida.cloud1D(pre+"Gen/"+etype[type]+"/cos(thrust)",mx).fill(pvar[3]);
        
        aida.cloud1D(pre+"Rec/All/cos(thrust)",mx).fill(rvar[2]);
        aida.cloud1D(pre+"Rec/"+etype[type]+"/cos(thrust)",mx).fill(rvar[2]);
        
        // theta of thrust axis
        aida.cloud1D(pre+"Gen/All/thrust theta",mx).fill(Math.acos(pvar[3]));
        aida.cloud1D(pre+"Gen/"+etype[type]+"/thrust theta",mx).fill(Math.acos(pvar[3]));
        
        aida.cloud1D(pre+"Rec/All/thrust theta",mx).fill(Math.acos(rvar[2]));
        aida.cloud1D(pre+"Rec/"+etype[type]+"/thrust theta",mx).fill(Math.acos(rvar[2]));
        
        // oblateness
        aida.cloud1D(pre+"Gen/All/oblateness",mx).fill(pvar[2]);
        aida.cloud1D(pre+"Gen/"+etype[type]+"/oblateness",mx).fill(pvar[2]);
        
        aida.cloud1D(pre+"Rec/All/oblateness",mx).fill(rvar[1]);
        aida.cloud1D(pre+"Rec/"+etype[type]+"/oblateness",mx).fill(rvar[1]);
        
        // mc dijet mass
        aida.cloud1D(pre+"Gen/All/dijet M",mx).fill(pvar[4]);
        aida.cloud1D(pre+"Gen/"+etype[type]+"/dijet M",mx).fill(pvar[4]);
        
        // rc dijet mass
        aida.cloud1D(pre+"Rec/All/dijet M",mx).fill(rvar[3]);
        aida.cloud1D(pre+"Rec/"+etype[type]+"/dijet M",mx).fill(rvar[3]);

        // mc dijet mass
        aida.cloud1D(pre+"Gen/All/dijet M",mx).fill(pvar[5]);
        aida.cloud1D(pre+"Gen/"+etype[type]+"/dijet M",mx).fill(pvar[5]);
        
        // rc dijet mass
        aida.cloud1D(pre+"Rec/All/dijet M",mx).fill(rvar[4]);
        aida.cloud1D(pre+"Rec/"+etype[type]+"/dijet M",mx).fill(rvar[4]);
        
        // mc dijet mass2
        aida.cloud2D(pre+"Gen/All/dijet M2 vs M1",mx).fill(pvar[4],pvar[5]);
        aida.cloud2D(pre+"Gen/"+etype[type]+"/dijet M2 vs M1",mx).fill(pvar[4],pvar[5]);
        
        // rc dijet mass
        aida.cloud2D(pre+"Rec/All/dijet M2 vs M1",mx).fill(rvar[3],rvar[4]);
        aida.cloud2D(pre+"Rec/"+etype[type]+"/dijet M2 vs M1",mx).fill(rvar[3],rvar[4]);
        
        // mc dijet angle
        aida.cloud1D(pre+"Gen/All/dj12 ct",mx).fill(gct12);
        aida.cloud1D(pre+"Gen/"+etype[type]+"/dj12 ct",mx).fill(gct12);

        // rc dijet angle
        aida.cloud1D(pre+"Rec/All/dj12 ct",mx).fill(rct12);
        aida.cloud1D(pre+"Rec/"+etype[type]+"/dj12 ct",mx).fill(rct12);
    }
    
}
