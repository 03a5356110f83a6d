package br.ufsc.inf.leobr.cliente;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/**
 * Plain stand-in for the game server, so that two copies of the program on this machine can play
 * each other through Proxy. It listens on loopback on Proxy.PORTA, keeps the connected players,
 * pairs them into matches and passes moves on as bytes, without the game's classes.
 */
public class Servidor {

	private final List<Cliente> clientes = new ArrayList<Cliente>();

	public static void main(String[] args) throws IOException {
		ServerSocket servidor = new ServerSocket(Proxy.PORTA, 50, InetAddress.getLoopbackAddress());
		System.out.println("Servidor em " + servidor.getLocalSocketAddress());
		Servidor estado = new Servidor();
		while (true) {
			Socket socket = servidor.accept();
			new Thread(() -> estado.atender(socket)).start();
		}
	}

	/**
	 * A message: an int code followed by its data, written whole to each player it goes to.
	 */
	private static class Mensagem extends DataOutputStream {
		Mensagem(int codigo) throws IOException {
			super(new ByteArrayOutputStream());
			this.writeInt(codigo);
		}

		void escrever(DataOutputStream destino) throws IOException {
			((ByteArrayOutputStream) this.out).writeTo(destino);
			destino.flush();
		}
	}

	private static class Cliente {
		String nome;
		DataOutputStream saida;
		/**
		 * The players of this one's match; null when free.
		 */
		List<Cliente> partida;

		/**
		 * A player that can't be written to has dropped; its own thread lets it go.
		 */
		void enviar(Mensagem mensagem) {
			try {
				mensagem.escrever(this.saida);
			} catch (IOException e) {
			}
		}
	}

	private void atender(Socket socket) {
		Cliente cliente = new Cliente();
		try {
			DataInputStream entrada = new DataInputStream(socket.getInputStream());
			cliente.saida = new DataOutputStream(socket.getOutputStream());
			cliente.nome = entrada.readUTF();
			synchronized (this) {
				this.clientes.add(cliente);
				cliente.enviar(new Mensagem(Proxy.ACEITO));
			}

			for (int codigo = entrada.readInt(); codigo != Proxy.SAIR; codigo = entrada.readInt()) {
				int jogadores = codigo == Proxy.INICIAR ? entrada.readInt() : 0;
				Mensagem jogada = new Mensagem(Proxy.JOGADA);
				if (codigo == Proxy.JOGADA) {
					byte[] bytes = new byte[entrada.readInt()];
					entrada.readFully(bytes);
					jogada.writeInt(bytes.length);
					jogada.write(bytes);
				}

				synchronized (this) {
					if (codigo == Proxy.INICIAR)
						this.iniciar(cliente, jogadores);
					else if (codigo == Proxy.REINICIAR && cliente.partida != null)
						this.comecar(cliente, cliente.partida);
					else if (codigo == Proxy.FINALIZAR)
						this.finalizar(cliente, cliente.nome + " saiu da partida");
					else if (codigo == Proxy.JOGADA && cliente.partida != null)
						for (Cliente outro : cliente.partida)
							if (outro != cliente)
								outro.enviar(jogada);
				}
			}
		} catch (IOException e) {
			// The player dropped; it is let go below as after SAIR.
		}

		synchronized (this) {
			this.clientes.remove(cliente);
			try {
				this.finalizar(cliente, "Conexão perdida com " + cliente.nome);
				socket.close();
			} catch (IOException e) {
			}
		}
	}

	private void iniciar(Cliente cliente, int jogadores) throws IOException {
		List<Cliente> partida = new ArrayList<Cliente>();
		partida.add(cliente);
		for (Cliente outro : this.clientes)
			if (outro != cliente && outro.partida == null && partida.size() < jogadores)
				partida.add(outro);

		if (partida.size() < jogadores) {
			Mensagem mensagem = new Mensagem(Proxy.NAO_INICIADA);
			mensagem.writeUTF("Não há jogadores livres para iniciar a partida");
			cliente.enviar(mensagem);
			return;
		}
		for (Cliente jogador : partida)
			jogador.partida = partida;
		this.comecar(cliente, partida);
	}

	/**
	 * Tells every player of the match, the asker first, the names of the others and that the
	 * match starts.
	 */
	private void comecar(Cliente cliente, List<Cliente> partida) throws IOException {
		List<Cliente> ordem = new ArrayList<Cliente>(partida);
		ordem.remove(cliente);
		ordem.add(0, cliente);

		for (int posicao = 1; posicao <= ordem.size(); posicao++) {
			Cliente jogador = ordem.get(posicao - 1);
			Mensagem mensagem = new Mensagem(Proxy.PARTIDA);
			mensagem.writeInt(posicao);
			mensagem.writeInt(partida.size() - 1);
			for (Cliente outro : partida)
				if (outro != jogador)
					mensagem.writeUTF(outro.nome);
			jogador.enviar(mensagem);
		}
	}

	/**
	 * Ends the given player's match; the others in it are told with the given message.
	 */
	private void finalizar(Cliente cliente, String texto) throws IOException {
		if (cliente.partida == null)
			return;

		Mensagem mensagem = new Mensagem(Proxy.FIM_COM_ERRO);
		mensagem.writeUTF(texto);
		for (Cliente outro : cliente.partida) {
			outro.partida = null;
			if (outro != cliente)
				outro.enviar(mensagem);
		}
	}
}
