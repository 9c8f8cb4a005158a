/*
 * Deduplicates parsed addon dummies and indexes them at three levels (publication type,
 * publication and dummy), so that one lookup can gather every addon group that applies to a page.
 * Each add call turns its DummyType list into a list of indices into a shared table of name/addon
 * wrappers, reusing the index of an equal wrapper, and files that index list under its level key
 * and edition. get unions the index lists that match a dummy, its publication under the "*"
 * edition or the given one, and its publication type likewise. compact then turns each index list
 * back into a named list of DummyType. Every public method is synchronized on the instance, so
 * adds from the parser thread and reads from other threads do not interleave.
 */
package com.galdaro.visor.flowmanager.addonsmanager;

import com.galdaro.visor.xml.objects.DummyType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AddonsCompacter {
	
	/**
	 * Maps publication type id to edition to index lists; an edition key of "*" is picked up by
	 * get whatever edition is asked for.
	 */
	private HashMap<String, Map<String, List<List<Integer>>>> mAddonsPublicationType;
	private HashMap<String, Map<String, List<List<Integer>>>> mAddonsInPublication;
	/**
	 * Keyed by publication id and dummy id joined with "_", the same form get rebuilds from its
	 * arguments.
	 */
	private Map<String, List<List<Integer>>> mAddonsInDummy;
	/**
	 * Shared table of unique wrappers; the indices stored in the three maps point here and stay
	 * valid because clear empties the table and the maps together.
	 */
	private List<DummyTypeWrapper> mAddons;
	
	public AddonsCompacter() {
		mAddonsPublicationType = new HashMap<String, Map<String, List<List<Integer>>>>();
		mAddonsInPublication = new HashMap<String, Map<String, List<List<Integer>>>>();
		mAddonsInDummy = new HashMap<String, List<List<Integer>>>();
		mAddons = new ArrayList<>();
	}
	
	public synchronized void clear(){
		mAddonsPublicationType.clear();
		mAddonsInPublication.clear();
		mAddonsInDummy.clear();
		mAddons.clear();
	}
	
	public synchronized void addAddonsForTPU(String idTPU, String edc, String name, List<DummyType> addons){
		insertTPU(idTPU, edc, preparePointerList(name,addons));
	}
	
	public synchronized void addAddonsForPub(String idPub, String edc, String name, List<DummyType> addons){
		insertPub(idPub, edc, preparePointerList(name,addons));
	}
	
	public synchronized void addAddonsForDummy(String idPubWithidDummy, String name, List<DummyType> addons){
		insertDummy(idPubWithidDummy, preparePointerList(name,addons));
	}
	
	/**
	 * Returns an empty list when nothing matches. The HashSet drops index lists that are equal
	 * element by element, so a group filed at two levels is returned once; the order of the result
	 * is not defined.
	 */
	public synchronized List<DummyTypeListWrapper> get(String idTPU,String idPub,String idDummy,String edc){
		Set<List<Integer>> pointersAddon = new HashSet<>();

		if(mAddonsInDummy.get(idPub+"_"+idDummy)!=null){
			if(mAddonsInDummy.get(idPub+"_"+idDummy)!=null)
			pointersAddon.addAll(mAddonsInDummy.get(idPub+"_"+idDummy));
		}
		if(mAddonsInPublication.get(idPub)!=null&&mAddonsInPublication.get(idPub).get("*")!=null){
			pointersAddon.addAll(mAddonsInPublication.get(idPub).get("*"));
		}
		if(mAddonsPublicationType.get(idTPU)!=null&&mAddonsPublicationType.get(idTPU).get("*")!=null){
			pointersAddon.addAll(mAddonsPublicationType.get(idTPU).get("*"));
		}
		if(mAddonsInPublication.get(idPub)!=null&&mAddonsInPublication.get(idPub).get(edc)!=null){
			pointersAddon.addAll(mAddonsInPublication.get(idPub).get(edc));
		}
		if(mAddonsPublicationType.get(idTPU)!=null&&mAddonsPublicationType.get(idTPU).get(edc)!=null){
			pointersAddon.addAll(mAddonsPublicationType.get(idTPU).get(edc));
		}
		return compact(pointersAddon);
	}
	
	private List<DummyTypeListWrapper> compact(Set<List<Integer>> pointersAddon){
		String name ="";
		List<DummyTypeListWrapper> main = new LinkedList<>();
		// Each index list becomes one group, and name ends up as the name of its last wrapper.
		// That name is shared by the whole list because preparePointerList wraps a list under one
		// name and findAddon matches on the name too.
		for (List<Integer> indexList : pointersAddon) {
			DummyTypeWrapper aux;
			List<DummyType> auxList = new ArrayList<>();
			for (Integer index : indexList) {
				aux = mAddons.get(index);
				auxList.add(aux.getAddon());
				name = aux.getName();
			}
			main.add(new DummyTypeListWrapper(name, auxList));
		}
		return main;
	}
	
	/**
	 * Example: with the table holding [(n,A)], wrapping [A,B] under name n finds A at 0 and
	 * appends B at 1, giving [0,1]. An empty list gives [], which is still filed by the insert
	 * methods.
	 */
	private List<Integer> preparePointerList(String name,List<DummyType> addons){
		List<Integer> positions = new ArrayList<>();
		Integer posFound;
		DummyTypeWrapper auxWrapper;
		for (DummyType addon : addons) {
			auxWrapper = new DummyTypeWrapper(name, addon);
			posFound = findAddon(auxWrapper);
			if(posFound==-1){
				posFound = insertAddon(auxWrapper);
			}
			positions.add(posFound);
		}
		return positions;
	}
	
	/**
	 * Linear scan using DummyTypeWrapper.equals, so a lookup costs one comparison per stored
	 * wrapper; -1 means not found.
	 */
	private Integer findAddon(DummyTypeWrapper addon){
		int pos=0;
		for (DummyTypeWrapper addonWrapper : mAddons) {
			if(addonWrapper.equals(addon)) return pos;
			pos++;
		}
		return -1;
	}
	
	private void insertTPU(String idTPU,String edc,List<Integer> positions){
		Map<String,List<List<Integer>>> auxMap;
		// Creates the edition map and its list on first use; a second addon for the same key and
		// edition appends another index list rather than merging into the first.
		if(mAddonsPublicationType.containsKey(idTPU)){
			auxMap = mAddonsPublicationType.get(idTPU);
			if(auxMap.containsKey(edc)){
				auxMap.get(edc).add(positions);
			}else{
				List<List<Integer>> newList = new ArrayList<List<Integer>>();
				newList.add(positions);
				auxMap.put(edc, newList);
			}
		}else{
			auxMap = new HashMap<>();
			List<List<Integer>> newList = new ArrayList<List<Integer>>();
			newList.add(positions);
			auxMap.put(edc, newList);
		}
		mAddonsPublicationType.put(idTPU, auxMap);
	}
	
	private void insertPub(String idPub,String edc,List<Integer> positions){
		Map<String,List<List<Integer>>> auxMap;
		if(mAddonsInPublication.containsKey(idPub)){
			auxMap = mAddonsInPublication.get(idPub);
			if(auxMap.containsKey(edc)){
				auxMap.get(edc).add(positions);
			}else{
				List<List<Integer>> newList = new ArrayList<>();
				newList.add(positions);
				auxMap.put(edc, newList);
			}
		}else{
			auxMap = new HashMap<>();
			List<List<Integer>> newList = new ArrayList<>();
			newList.add(positions);
			auxMap.put(edc, newList);
		}
		mAddonsInPublication.put(idPub, auxMap);
	}
	
	private void insertDummy(String idPubWithidDummy,List<Integer> positions){
		if(mAddonsInDummy.containsKey(idPubWithidDummy)){
			mAddonsInDummy.get(idPubWithidDummy).add(positions);
		}else{
			List<List<Integer>> newList = new ArrayList<>();
			newList.add(positions);
			mAddonsInDummy.put(idPubWithidDummy, newList);
		}
	}
	
	/**
	 * The new index is the size before adding, which is exactly the slot the wrapper lands in.
	 */
	private Integer insertAddon(DummyTypeWrapper addon){
		Integer pos = mAddons.size();
		mAddons.add(addon);
		return pos;
	}
}
