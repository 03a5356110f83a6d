package br.ufsc.inf.leobr.cliente;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the network library's client, written from its callers: it talks to the stand-in
 * Servidor over TCP on PORTA. A call that cannot be carried out throws.
 */
public class Proxy {

	static final int PORTA = 7878;

	// Messages: each is an int code followed by its data.
	static final int ACEITO = 1;
	static final int INICIAR = 2;
	static final int REINICIAR = 3;
	static final int FINALIZAR = 4;
	static final int JOGADA = 5;
	static final int SAIR = 6;
	static final int PARTIDA = 7;
	static final int NAO_INICIADA = 8;
	static final int FIM_COM_ERRO = 9;

	private static Proxy instancia;

	private final List<OuvidorProxy> ouvintes = new ArrayList<OuvidorProxy>();
	private List<String> adversarios = new ArrayList<String>();
	private Socket socket;
	private DataOutputStream saida;
	private Thread leitura;

	public static synchronized Proxy getInstance() {
		if (instancia == null)
			instancia = new Proxy();
		return instancia;
	}

	public void addOuvinte(OuvidorProxy ouvinte) {
		this.ouvintes.add(ouvinte);
	}

	/**
	 * Returns once the server has taken the player in; from then on its messages reach the
	 * listeners.
	 */
	public synchronized void conectar(String servidor, String nome) throws IOException {
		if (this.socket != null)
			throw new IOException("Já conectado");

		Socket socket = new Socket(servidor, PORTA);
		try {
			DataOutputStream saida = new DataOutputStream(socket.getOutputStream());
			DataInputStream entrada = new DataInputStream(socket.getInputStream());
			saida.writeUTF(nome);
			saida.flush();
			if (entrada.readInt() != ACEITO)
				throw new IOException("Recusado pelo servidor");

			this.socket = socket;
			this.saida = saida;
			this.leitura = new Thread(() -> ler(socket, entrada), "Proxy " + nome);
			this.leitura.start();
		} catch (IOException | RuntimeException e) {
			socket.close();
			throw e;
		}
	}

	/**
	 * Returns once the server has let the player go.
	 */
	public void desconectar() throws IOException, InterruptedException {
		Socket socket;
		Thread leitura;
		synchronized (this) {
			this.enviar(SAIR);
			socket = this.socket;
			leitura = this.leitura;
			this.socket = null;
			this.saida = null;
		}
		if (leitura != Thread.currentThread())
			leitura.join(5000);
		socket.close();
	}

	public synchronized void iniciarPartida(Integer jogadores) throws IOException {
		this.enviar(INICIAR);
		this.saida.writeInt(jogadores);
		this.saida.flush();
	}

	public void reiniciarPartida() throws IOException {
		this.enviar(REINICIAR);
	}

	public void finalizarPartida() throws IOException {
		this.enviar(FINALIZAR);
	}

	public synchronized void enviaJogada(Jogada jogada) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream objeto = new ObjectOutputStream(bytes);
		objeto.writeObject(jogada);
		objeto.close();

		this.enviar(JOGADA);
		this.saida.writeInt(bytes.size());
		this.saida.write(bytes.toByteArray());
		this.saida.flush();
	}

	public List<String> obterNomeAdversarios() {
		return new ArrayList<String>(this.adversarios);
	}

	private synchronized void enviar(int codigo) throws IOException {
		if (this.saida == null)
			throw new IOException("Não conectado");
		this.saida.writeInt(codigo);
		this.saida.flush();
	}

	/**
	 * Runs on the proxy's own thread: each message is handed to the listeners before the next is
	 * read.
	 */
	private void ler(Socket socket, DataInputStream entrada) {
		try {
			while (true) {
				int codigo = entrada.readInt();
				if (codigo == PARTIDA) {
					int posicao = entrada.readInt();
					List<String> adversarios = new ArrayList<String>();
					for (int i = entrada.readInt(); i > 0; i--)
						adversarios.add(entrada.readUTF());
					this.adversarios = adversarios;
					for (OuvidorProxy ouvinte : this.ouvintes)
						ouvinte.iniciarNovaPartida(posicao);
				} else if (codigo == NAO_INICIADA) {
					String mensagem = entrada.readUTF();
					for (OuvidorProxy ouvinte : this.ouvintes)
						ouvinte.tratarPartidaNaoIniciada(mensagem);
				} else if (codigo == FIM_COM_ERRO) {
					String mensagem = entrada.readUTF();
					for (OuvidorProxy ouvinte : this.ouvintes)
						ouvinte.finalizarPartidaComErro(mensagem);
				} else if (codigo == JOGADA) {
					byte[] bytes = new byte[entrada.readInt()];
					entrada.readFully(bytes);
					Jogada jogada = (Jogada) new ObjectInputStream(new ByteArrayInputStream(bytes)).readObject();
					for (OuvidorProxy ouvinte : this.ouvintes)
						ouvinte.receberJogada(jogada);
				}
			}
		} catch (IOException | ClassNotFoundException e) {
			// The server closed the connection: after desconectar, expected; otherwise, lost.
			boolean perdida;
			synchronized (this) {
				perdida = this.socket == socket;
				if (perdida) {
					this.socket = null;
					this.saida = null;
				}
			}
			if (perdida) {
				try {
					socket.close();
				} catch (IOException erro) {
				}
				for (OuvidorProxy ouvinte : this.ouvintes)
					ouvinte.tratarConexaoPerdida();
			}
		}
	}
}
