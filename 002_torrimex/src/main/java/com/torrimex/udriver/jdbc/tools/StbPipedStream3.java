/*
 * Runs a reader on a background thread that consumes everything written into an in-memory pipe
 * with an 8192-byte buffer. exec must come first: it builds the pipe and starts the thread, which
 * calls readInputStream. The caller then writes to getOutputStream and closes that stream so the
 * reader reaches end of stream. close then joins the thread and rethrows anything the reader
 * threw.
 */
package com.torrimex.udriver.jdbc.tools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;

public abstract class StbPipedStream3 implements Runnable{
	
	Thread th;
	PipedInputStream in;
	PipedOutputStream out;
	/**
	 * Set only by the reader thread; close reads it after join, so the reader's write is visible
	 * there.
	 */
	Throwable exception;
	
	public abstract void readInputStream(InputStream in) throws Exception;
	
	
	public void exec() throws IOException{
		in = new PipedInputStream(8192){
			@Override
			public void close() throws IOException {
				super.close();
			}
		};
		out = new PipedOutputStream(in){
			@Override
			public void close() throws IOException {
				super.close();
			}
		};
		
		th = new Thread(this);
		th.setName("PipedStream2"); //$NON-NLS-1$
		th.start();
		
	}
	public void join() throws InterruptedException {
		th.join();
	}
	public OutputStream getOutputStream(){
		return out;
	}
	
	
	/**
	 * Returns only after the reader thread ends, so close the output stream first to let the
	 * reader hit end of stream.
	 */
	public void close() throws Throwable{
		this.th.join();
		if(this.exception != null) {
			throw this.exception;
		}
	}
	
	@Override
	public void run() {
		try{
			readInputStream(in);
		} catch (Throwable e) {
			exception = e;
		}finally{
			try {
				// Closing the read end after the reader stops makes any later write to the output
				// stream throw.
				in.close();
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
	}
	/**
	 * Demo that sends "azertyuiop" through the pipe and has the reader copy it byte by byte to
	 * standard output.
	 */
	public static void main(String[] args) throws Throwable {
		
		final OutputStream os = System.out;
		
		StbPipedStream3 ps = new StbPipedStream3(){
			@Override
			public void readInputStream(InputStream in) throws IOException {
				
				
				int i = -1;
				do{
					i = in.read();
					if(i > -1){
						os.write(i);
					}
				}while(i >-1);
				os.flush();
			}			
		};
		
		ps.exec();
		
		OutputStream os2 = ps.getOutputStream();
		
		
		OutputStreamWriter osw = new OutputStreamWriter(os2);
		osw.write("azertyuiop"); //$NON-NLS-1$
		
		osw.close();
		
		ps.close();
		
		
		
		
		
		
	}	
}
