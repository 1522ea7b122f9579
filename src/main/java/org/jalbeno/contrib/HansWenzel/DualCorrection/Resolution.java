/*
 * Groups events by the rounded kinetic energy of the first generated particle and, for each group,
 * records calorimeter sums in per-energy clouds. Each event's raw hit energies from the Edep_ and
 * Ceren_ digi collections are summed, corrected with functions looked up for the detector
 * configuration, and then dual-readout corrected through the Cerenkov/ionization ratio. Whenever
 * the rounded energy changes, and once more at end of data, convertandfit bins the dual-readout
 * cloud and fits a Gaussian with each fitter. It then writes the start values and fitted
 * parameters to a text file and adds a (mean, energy) point per fitter. Configuration setters must
 * run before startOfData, which builds the lookup key and opens the output file.
 */
package org.jalbeno.contrib.HansWenzel.DualCorrection;

import hep.aida.ICloud1D;
import hep.aida.IDataPoint;
import hep.aida.IDataPointSet;
import hep.aida.IDataPointSetFactory;
import hep.aida.IFitFactory;
import hep.aida.IFitResult;
import hep.aida.IFitter;
import hep.aida.IFunction;
import hep.aida.IFunctionFactory;
import hep.aida.IHistogram1D;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jalbeno.event.EventHeader;
import org.jalbeno.event.MCParticle;
import org.jalbeno.event.SimCalorimeterHit;
import org.jalbeno.util.Driver;
import org.jalbeno.util.aida.AIDA;

public class Resolution extends Driver {

    private AIDA aida = AIDA.defaultInstance();
    String AIDAFile;
    String file_name;
    FileWriter fstream;
    BufferedWriter out;

    IFunctionFactory functionFactory;
    IFitFactory fitFactory;
    IDataPointSetFactory dpsFactory;
    IFunction gauss;

    /**
     * Static, so shared by every instance; first skips fitting on the first energy change, when no
     * group has been filled yet.
     */
    static boolean first, firstEvent;
    static double E_in;
    /**
     * Ein is the current event's rounded kinetic energy; Ein_prev labels the group being filled
     * and is the energy used when that group is fitted.
     */
    Integer Ein;
    Integer Ein_prev;
    double E_kin;
    String Particlename;
    ICloud1D Edep, ECeren, Edep_cor, Edep_dcor, Eceren_cor;
    /**
     * Single-element argument buffer reused for every correction-function call; it is overwritten
     * just before each value() call.
     */
    double[] xval = {10};
    /**
     * The cloud is binned over mean ± nsigmas·rms into nbins bins, e.g. mean 50, rms 2 gives [40,
     * 60] with 100 bins of width 0.2.
     */
    double nsigmas = 5;
    int nbins = 100;

    /**
     * Indexed like Fitters: entry i collects the points fitted with Fitters[i].
     */
    IDataPointSet[] dps_Correctede = null;
    int[] point_Correctede;
    double[] result;
    double[] errors;
    String Fitters[] = {"Chi2", "leastsquares"};
    IFitter jminuit;
    IFitResult jminuitResult;
    //correction functions for Edep, Cerenkov and dual readout
    IFunction E_cor, C_cor, D_cor;
    

    //detector configuration
    private String Detector = "ccal02";
    /**
     * These defaults form the DetectorConfiguration key; changes through the setters only matter
     * if made before startOfData.
     */
    private String Material = "BGO";
    private Double Density = 7.13;
    private Double rindex = 1.65;
    private String CollectionName = "Digis";
    private Double CerenkovThres = .020;
    private Double IonizationThres = .020;
    private String PhysicsList = "LCPhys";

    @Override
    protected void startOfData() {
        System.out.println("Start of Data:");

        dps_Correctede = new IDataPointSet[Fitters.length];
        point_Correctede = new int[Fitters.length];

        fitFactory = aida.analysisFactory().createFitFactory();
        functionFactory = aida.analysisFactory().createFunctionFactory(aida.tree());
        dpsFactory = aida.analysisFactory().createDataPointSetFactory(aida.tree());

        for (int i = 0; i < Fitters.length; i++) {
            String dpsname = "dps_Correctede_" + Fitters[i];
            point_Correctede[i] = 0;
            // Two dimensions: coordinate 0 is the fitted mean, coordinate 1 the beam energy.
            dps_Correctede[i] = dpsFactory.create(dpsname, "electron response mean", 2);
        }

        //look up the correction functions for this detector configuration, stop if there are none
        DRFunctionFactory drFunctionFactory = DRFunctionFactory.getInstance();
        // All three correction functions come from the same key, so they always belong to one
        // configuration.
        DetectorConfiguration dc = new DetectorConfiguration(Detector, Material, Density, rindex, CollectionName, CerenkovThres, IonizationThres, PhysicsList);
        if (drFunctionFactory.checkdc(dc)) {
            E_cor = drFunctionFactory.getecFunction(dc);
            C_cor = drFunctionFactory.getccFunction(dc);
            D_cor = drFunctionFactory.getdcFunction(dc);
        } else
        {
            // Without correction functions for this configuration the job stops.
            throw new IllegalStateException("No correction functions for the detector configuration " + Detector + " " + Material + " " + Density + " " + rindex + " " + CollectionName + " " + CerenkovThres + " " + IonizationThres + " " + PhysicsList);
        }

        Ein_prev = 0;
        firstEvent = true;

        first = true;

        // The gauss function exposes parameters amplitude, mean and sigma, which convertandfit
        // seeds and fits.
        gauss = functionFactory.createFunctionByName("gauss", "G");

        try {
            // file_name must be set through setMyFilename before this runs.
            fstream = new FileWriter(file_name);
        } catch (IOException ex) {
            // Wrapping lets the checked failure escape startOfData and stop the job.
            throw new UncheckedIOException(ex);
        }
        out = new BufferedWriter(fstream);

    }

    @Override
    protected void process(EventHeader event) {

        E_in = 0;
        E_kin = 0;

        String DirName = null;

        //--- get nominal particle momentum from the first particle and check, if its a new energy
        List<MCParticle> particles = event.get(MCParticle.class, "MCParticle");
        // The loop always breaks after its first element, so only the first particle is examined;
        // if its generator status is not 0, E_in and E_kin stay 0.
        for (MCParticle particle : particles) {
            if (particle.getGeneratorStatus() == 0) {
                E_in += particle.getEnergy();
                E_kin = E_kin + particle.getEnergy() - particle.getMass();
                if (particle.getProductionTime() == 0) {
                    //this is the particle name
                    Particlename = particle.getType().getName();
                }
            }
            break;
        }


        // Rounds to the nearest integer, e.g. 9.6 gives floor(10.1) = 10 and 9.4 gives 9.
        Ein = (int) Math.floor(E_kin + 0.5);
        String E_str = Ein.toString();

        // Particlename is a field, so it keeps its value from an earlier event when the first
        // particle here does not set it.
        DirName = Particlename.concat(E_str);

        // A new energy fits the previous group first, because convertandfit reads Ein_prev and the
        // old clouds, before both are replaced.
        if (!Ein.equals(Ein_prev)) {
            if (first) {
                first = false;
            } else {
                System.out.println("E_in:  " + E_in);
                System.out.println("Ein_prev:  " + Ein_prev);

                convertandfit();
            }
            Ein_prev = Ein;

            System.out.println("First Event:");

            System.out.println("E_in:  " + E_in);
            System.out.println("E_kin:  " + E_kin);
            System.out.println("Name:  " + Particlename);

            aida.tree().cd("/");
            aida.tree().mkdir(DirName);
            aida.tree().cd(DirName);

            // Clouds hold up to 100000 entries and do not convert on their own, so convertandfit
            // can choose the binning range from the data.
            Edep = aida.histogramFactory().createCloud1D("Edep", "uncorrected Energy Cloud", 1000 * 100, "autoConvert = false");	//enterong each event
            ECeren = aida.histogramFactory().createCloud1D("ECeren", "uncorrected Cerenkov Cloud", 1000 * 100, "autoConvert = false");	//enterong each event

            Edep = aida.histogramFactory().createCloud1D("Edep", "Energy Cloud", 1000 * 100, "autoConvert = false");	//enterong each event
            Edep_cor = aida.histogramFactory().createCloud1D("Edep_cor", "corrected Energy Cloud", 1000 * 100, "autoConvert = false");	//enterong each event
            Edep_dcor = aida.histogramFactory().createCloud1D("Edep_dcor", "dual readout corrected Energy Cloud", 1000 * 100, "autoConvert = false");	//enterong each event
            Eceren_cor = aida.histogramFactory().createCloud1D("Eceren_cor", "corrected Cerenkov Cloud", 1000 * 100, "autoConvert = false");	//enterong each event

            System.out.println("DirName:  " + DirName);

        }

        //-----------------------------------------------------

        List<List<SimCalorimeterHit>> simCalorimeterHitCollections =
                event.get(SimCalorimeterHit.class);

        double sumEEdep = 0;
        double sumECeren = 0;
        // Only collections named Edep_…DigiHits or Ceren_…DigiHits contribute; several matching
        // collections add into the same sum.
        for (List<SimCalorimeterHit> simCalorimeterHits : simCalorimeterHitCollections) {
            String ColName = event.getMetaData(simCalorimeterHits).getName();
            if (ColName.startsWith("Edep_")&&ColName.endsWith("DigiHits")) {
                for (SimCalorimeterHit calorimeterHit : simCalorimeterHits) {
                    sumEEdep += calorimeterHit.getRawEnergy();
                }
            }
            if (ColName.startsWith("Ceren_")&&ColName.endsWith("DigiHits")) {
                        for (SimCalorimeterHit calorimeterHit : simCalorimeterHits) {
                            sumECeren += calorimeterHit.getRawEnergy();
                        }
             }

        }
        Edep.fill(sumEEdep);
        xval[0] = sumEEdep;
        double sumEEdep_cor = E_cor.value(xval);
        Edep_cor.fill(sumEEdep_cor);
        ECeren.fill(sumECeren);
        xval[0] = sumECeren;
        double sumECeren_cor = C_cor.value(xval);
        Eceren_cor.fill(sumECeren_cor);

        // If the corrected deposit is 0, ratio becomes infinite or NaN; both fail ratio < 1, so
        // cfac stays 1.
        double ratio = sumECeren_cor / sumEEdep_cor;
        double fraction = sumEEdep_cor / E_in;

        double cfac;
        // The dual-readout factor is applied only below ratio 1, e.g. ratio 0.6 divides the energy
        // by D_cor(0.6).
        if (ratio < 1) {
            xval[0] = ratio;
            cfac = D_cor.value(xval);
        } else {
            cfac = 1;
        }
        Edep_dcor.fill(sumEEdep_cor / cfac);
    }

    @Override
    protected void endOfData() {

        System.out.println("End of Data:");
        // The last group is never followed by an energy change, so it is fitted here.
        convertandfit();

        //--- write the histogram file
        try {
            // Closing flushes the buffered writer so all fit lines reach the file.
            out.close();
            aida.saveAs(AIDAFile);
        } catch (IOException ex) {
            Logger.getLogger(Resolution.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    /**
     * Resets a cloud named c_Edep_energy, which is separate from the per-energy clouds made in
     * process.
     */
    protected void resume() {
        System.out.println("resume:");
        firstEvent = true;

        aida.cloud1D("c_Edep_energy").reset();


    }

    /**
     * Works on the Edep_dcor cloud of the group just finished and labels it with Ein_prev, so it
     * must run before Ein_prev is updated.
     */
    protected void convertandfit() {

        System.out.println("convert and fit:");

        IHistogram1D Edep_dcor_conv;
        // An already binned cloud is used as it is; otherwise the binning range comes from the
        // unbinned mean and rms.
        if (Edep_dcor.isConverted()) {
            Edep_dcor_conv = Edep_dcor.histogram();
        } else {
            double meanc = Edep_dcor.mean();
            double rmsc = Edep_dcor.rms();

            double minx = meanc - nsigmas * rmsc;
            double maxx = meanc + nsigmas * rmsc;

            Edep_dcor.setConversionParameters(nbins, minx, maxx);

            Edep_dcor.convertToHistogram();
            Edep_dcor_conv = Edep_dcor.histogram();
        }

        //start values for the gauss parameters
        gauss.setParameter("amplitude", Edep_dcor_conv.maxBinHeight());
        gauss.setParameter("mean", Edep_dcor_conv.mean());
        gauss.setParameter("sigma", Edep_dcor_conv.rms());
        try {
            out.write(Particlename + "  " + Ein_prev + " GeV" + "\n");
            out.write(Edep_dcor_conv.maxBinHeight() + "," + Edep_dcor_conv.mean() + "," + Edep_dcor_conv.rms() + "\n");
        } catch (IOException ex) {
            Logger.getLogger(Resolution.class.getName()).log(Level.SEVERE, null, ex);
        }

        //fit the gauss
        for (int i = 0; i < Fitters.length; i++) {

            System.out.println("Fitter:  " + Fitters[i]);

            // Re-seeding gives each fitter the same starting point rather than whatever the
            // previous fit left in gauss.
            gauss.setParameter("amplitude", Edep_dcor_conv.maxBinHeight());
            gauss.setParameter("mean", Edep_dcor_conv.mean());
            gauss.setParameter("sigma", Edep_dcor_conv.rms());

            jminuit = fitFactory.createFitter(Fitters[i], "jminuit");
            jminuitResult = jminuit.fit(Edep_dcor_conv, gauss);
            System.out.println("jminuit " + Fitters[i] + ":  " + jminuitResult.quality());
            // The order follows gauss's parameters, so index 1 is the mean and index 2 the sigma.
            result = jminuitResult.fittedParameters();
            errors = jminuitResult.errors();

            String functionname = "Corrected fitted gauss  " + Fitters[i];
            System.out.println(functionname);
            functionFactory.cloneFunction(functionname, jminuitResult.fittedFunction());

            System.out.println(result[0] + "," + result[1] + "," + result[2]);
            try {
                out.write(result[0] + "," + result[1] + "," + result[2] + "\n");
            } catch (IOException ex) {
                Logger.getLogger(Resolution.class.getName()).log(Level.SEVERE, null, ex);
            }

            IDataPoint dp_Correctede = dps_Correctede[i].addPoint();
            //fitted mean with the fitted sigma as error
            dp_Correctede.coordinate(0).setValue(result[1]);
            // A Gaussian is unchanged by the sign of sigma, so a fit may return it negative; the
            // absolute value keeps the error bar positive.
            dp_Correctede.coordinate(0).setErrorPlus(Math.abs(result[2]));
            dp_Correctede.coordinate(0).setErrorMinus(Math.abs(result[2]));
            //energy
            dp_Correctede.coordinate(1).setValue(Ein_prev);
            // A 0.1% energy error, e.g. 50 GeV gives ±0.05.
            dp_Correctede.coordinate(1).setErrorPlus(Ein_prev * 1e-3);

            dp_Correctede.coordinate(1).setErrorMinus(Ein_prev * 1e-3);

            point_Correctede[i]++;
        }

        //--- write the histogram file
        try {
            // The tree is saved after each group, so the points fitted so far are on disk before
            // the job reaches endOfData.
            aida.saveAs(AIDAFile);
        } catch (IOException ex) {
            Logger.getLogger(Resolution.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    /**
     * Path of the text file that receives the start values and fit results.
     */
    public void setMyFilename(String filename) {
        file_name = filename;
    }

    /**
     * Target file for aida.saveAs, used after each fit and at end of data.
     */
    public void setMyAIDAFilename(String aidafile) {
        AIDAFile = aidafile;
    }

    /**
     * Part of the configuration key, so it must be set before startOfData.
     */
    public void setMyPhysicsList(String list) {
        System.out.println("setMyPhysicsList");
        PhysicsList = list;
        System.out.println(list);
    }

    public void setMyDetector(String Detector) {
        this.Detector = Detector;
    }

    public void setMyMaterial(String Material) {
        this.Material = Material;
    }

    public void setMyDensity(Double Density) {
        this.Density = Density;
    }

    public void setMyrindex(Double rindex) {
        this.rindex = rindex;
    }

    public void setMyCollectionName(String CollectionName) {
        this.CollectionName = CollectionName;
    }

    public void setMyCerenkovThres(Double CerenkovThres) {
        this.CerenkovThres = CerenkovThres;
    }

    public void setMyIonizationThres(Double IonizationThres) {
        this.IonizationThres = IonizationThres;
    }

    /**
     * Half-width of the binning range, in rms units, used by convertandfit.
     */
    public void setMynsigmas(double nsigmas) {
        this.nsigmas = nsigmas;
    }

    /**
     * Number of bins used when an unbinned cloud is converted.
     */
    public void setMynbins(int nbins) {
        this.nbins = nbins;
    }
}
